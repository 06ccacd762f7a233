package unnamed;

import android.view.View;

import java.util.Map;

/** The accessibility side of a composable view: the view and its current semantics nodes by id. */
public final class AccessibilityDelegate {
    public final View view;
    public final Map currentSemanticsNodes;

    public AccessibilityDelegate(View view, Map currentSemanticsNodes) {
        this.view = view;
        this.currentSemanticsNodes = currentSemanticsNodes;
    }

    public Map getCurrentSemanticsNodes() {
        return currentSemanticsNodes;
    }
}
