/*
 * The two text directions, left to right and right to left.
 */
package unnamed;

/** The direction a layout runs in. */
public enum LayoutDirection {
    Ltr,
    Rtl
}
