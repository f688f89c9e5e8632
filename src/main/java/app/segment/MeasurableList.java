package app.segment;

/**
 * A list that measures row views at its own width.
 */
interface MeasurableList {
}
