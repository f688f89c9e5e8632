/*
 * Declares the drag hooks a list host provides: reading and setting drag state, checking
 * draggability and reporting drag actions by position.
 */
package app.segment;

public interface LayoutCallback {
    int getDragState();
    boolean canDrag(int position);
    void onDragAction(int action, int position, int target);
    void setDragState(int state, int fromPosition, int toPosition);
}
