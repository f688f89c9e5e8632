package app.segment;

/**
 * Marks the views that show a list widget's rows one item at a time (the cover flow and the page
 * view).
 */
public interface SegItemCallback {
}
