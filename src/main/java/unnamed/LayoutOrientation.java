/*
 * Only two axes exist; vertical and horizontal are the whole range.
 */
package unnamed;

/** The axis a list lays its items along. */
public enum LayoutOrientation {
    Vertical,
    Horizontal
}
