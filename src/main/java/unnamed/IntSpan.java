/*
 * Span subtype carrying a single fixed integer size.
 */
package unnamed;

public final class IntSpan
extends Span {
    public final int size;

    public IntSpan(int size) {
        this.size = size;
    }
}
