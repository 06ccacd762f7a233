/*
 * Int-backed widget kind with value equality and readable names for codes 0 to 6.
 */
package unnamed;

public final class WidgetType {
    public final int value;

    public WidgetType(int value) {
        this.value = value;
    }

    public static final boolean valuesEqual(int first, int second) {
        return first == second;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof WidgetType && this.value == ((WidgetType) o).value;
    }

    @Override
    public final int hashCode() {
        return value;
    }

    @Override
    public final String toString() {
        // Codes 0 to 6 give Button, Checkbox, Switch, RadioButton, Tab, Image and DropdownList;
        // any other value, such as 7 or -1, prints Unknown.
        return valuesEqual(value, 0) ? "Button"
                : valuesEqual(value, 1) ? "Checkbox"
                : valuesEqual(value, 2) ? "Switch"
                : valuesEqual(value, 3) ? "RadioButton"
                : valuesEqual(value, 4) ? "Tab"
                : valuesEqual(value, 5) ? "Image"
                : valuesEqual(value, 6) ? "DropdownList" : "Unknown";
    }
}
