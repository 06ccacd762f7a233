package unnamed;

import android.view.View;

import androidx.core.R;

import java.util.Map;

/** The accessibility side of a composable view: the view and its current semantics nodes by id. */
public final class AccessibilityDelegate {
    /** The ids of the custom accessibility actions a node may offer, in order. */
    public static final int[] ACTION_IDS = {
            R.id.accessibility_custom_action_0,
            R.id.accessibility_custom_action_1,
            R.id.accessibility_custom_action_2,
            R.id.accessibility_custom_action_3,
            R.id.accessibility_custom_action_4,
            R.id.accessibility_custom_action_5,
            R.id.accessibility_custom_action_6,
            R.id.accessibility_custom_action_7,
            R.id.accessibility_custom_action_8,
            R.id.accessibility_custom_action_9,
            R.id.accessibility_custom_action_10,
            R.id.accessibility_custom_action_11,
            R.id.accessibility_custom_action_12,
            R.id.accessibility_custom_action_13,
            R.id.accessibility_custom_action_14,
            R.id.accessibility_custom_action_15,
            R.id.accessibility_custom_action_16,
            R.id.accessibility_custom_action_17,
            R.id.accessibility_custom_action_18,
            R.id.accessibility_custom_action_19,
            R.id.accessibility_custom_action_20,
            R.id.accessibility_custom_action_21,
            R.id.accessibility_custom_action_22,
            R.id.accessibility_custom_action_23,
            R.id.accessibility_custom_action_24,
            R.id.accessibility_custom_action_25,
            R.id.accessibility_custom_action_26,
            R.id.accessibility_custom_action_27,
            R.id.accessibility_custom_action_28,
            R.id.accessibility_custom_action_29,
            R.id.accessibility_custom_action_30,
            R.id.accessibility_custom_action_31
    };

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
