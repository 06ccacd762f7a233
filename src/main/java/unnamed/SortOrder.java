/*
 * Ascending or descending order for a column in an index.
 */
package unnamed;

/** The order an index keeps a column in. */
public enum SortOrder {
    ASC,
    DESC
}
