/*
 * Density extension exposing layout direction and building a MeasureResult from size, alignment
 * lines and a placement block.
 */
package unnamed;

import java.util.Map;
import kotlin.jvm.functions.Function1;

public interface LayoutScope extends Density {
    public boolean isRtl();

    public LayoutDirection getLayoutDirection();

    public MeasureResult layout(int width, int height, Map alignmentLines, Function1 placementBlock);
}
