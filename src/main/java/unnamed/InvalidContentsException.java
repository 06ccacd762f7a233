/*
 * A checked exception that carries only its message, with no cause.
 */
package unnamed;

/** Barcode contents that hold something other than digits. */
public final class InvalidContentsException extends Exception {
    public InvalidContentsException(String message) {
        super(message);
    }
}
