/*
 * Keeps one lazy list measurement in final fields set only by the constructor, so a result stays
 * as it was built. It pairs the general MeasureResult with list data such as the visible items,
 * the viewport offsets and the orientation.
 */
package unnamed;

import java.util.List;

/** The result of measuring a lazy list: its first visible item, scroll state, visible items and viewport. */
public final class ListMeasureResult {
    public final Object firstVisibleItem;
    public final int firstVisibleItemScrollOffset;
    public final boolean canScrollForward;
    public final float consumedScroll;
    /**
     * Typed as the MeasureResult interface, so a PlaceholderMeasureResult can be held here as well
     * as a real layout result.
     */
    public final MeasureResult measureResult;
    public final boolean remeasureNeeded;
    public final List visibleItemsInfo;
    public final int viewportStartOffset;
    public final int viewportEndOffset;
    public final int totalItemsCount;
    public final LayoutOrientation orientation;

    public ListMeasureResult(Object firstVisibleItem, int firstVisibleItemScrollOffset, boolean canScrollForward,
            float consumedScroll, MeasureResult measureResult, boolean remeasureNeeded, List visibleItemsInfo,
            int viewportStartOffset, int viewportEndOffset, int totalItemsCount, LayoutOrientation orientation) {
        this.firstVisibleItem = firstVisibleItem;
        this.firstVisibleItemScrollOffset = firstVisibleItemScrollOffset;
        this.canScrollForward = canScrollForward;
        this.consumedScroll = consumedScroll;
        this.measureResult = measureResult;
        this.remeasureNeeded = remeasureNeeded;
        // The list is stored as passed, not copied, so later changes by its owner show through
        // here.
        this.visibleItemsInfo = visibleItemsInfo;
        this.viewportStartOffset = viewportStartOffset;
        this.viewportEndOffset = viewportEndOffset;
        this.totalItemsCount = totalItemsCount;
        this.orientation = orientation;
    }
}
