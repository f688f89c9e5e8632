package app.segment;

public interface LayoutCallback {
    int getItemCount2();
    boolean canScrollTo(int targetIndex);
    void setItemSizes(int count, int width, int height);
    void setScrollOffsets(int offsetX, int offsetY, int scrollDirection);
}
