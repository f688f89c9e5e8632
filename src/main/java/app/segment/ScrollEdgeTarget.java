package app.segment;

/**
 * A list that reports reaching its first and last rows.
 */
interface ScrollEdgeTarget {
}
