/*
 * An immutable wrapper whose alignment is fixed at construction and may be null.
 */
package unnamed;

/** A child's alignment across its layout's main axis, given by a horizontal alignment. */
public final class CrossAlignment {
    public final HorizontalAlignment horizontal;

    public CrossAlignment(HorizontalAlignment horizontal) {
        this.horizontal = horizontal;
    }
}
