/*
 * Holds one shared list-measure result for an empty vertical layout, built once when the class
 * loads.
 */
package unnamed;

public abstract class ConfigDefaults {
    public static final ListMeasureResult DEFAULT;
    
    static {
        DEFAULT = new ListMeasureResult(null, 0, false, 0.0f, new PlaceholderMeasureResult(1), false, EmptyItemList.INSTANCE, 0, 0, 0, LayoutOrientation.Vertical);
    }
}
