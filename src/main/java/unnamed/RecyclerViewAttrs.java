/*
 * Integer identifiers for RecyclerView attributes: fast scrolling, layout manager, span count,
 * reverse layout and stacking from the end. The values are fixed constants used as they stand.
 */
package unnamed;

public abstract class RecyclerViewAttrs {
    public static final int fastScrollEnabled = 2130969113;
    public static final int fastScrollHorizontalThumbDrawable = 2130969114;
    public static final int fastScrollHorizontalTrackDrawable = 2130969115;
    public static final int fastScrollVerticalThumbDrawable = 2130969116;
    public static final int fastScrollVerticalTrackDrawable = 2130969117;
    public static final int layoutManager = 2130969293;
    public static final int recyclerViewStyle = 2130969644;
    public static final int reverseLayout = 2130969653;
    public static final int spanCount = 2130969724;
    public static final int stackFromEnd = 2130969743;
}
