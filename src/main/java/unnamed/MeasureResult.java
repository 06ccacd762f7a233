package unnamed;

/** What measuring a layout gives. */
public interface MeasureResult {
}
