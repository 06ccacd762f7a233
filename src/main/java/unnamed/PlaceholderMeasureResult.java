/*
 * Implements MeasureResult with a single int, kind, fixed at construction.
 */
package unnamed;

/** A measure result that stands in until a layout is measured. */
public final class PlaceholderMeasureResult implements MeasureResult {
    public final int kind;

    public PlaceholderMeasureResult(int kind) {
        this.kind = kind;
    }
}
