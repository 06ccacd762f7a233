/*
 * Declares a writer's supported formats and encode, which turns contents into bar modules.
 */
package unnamed;

import java.util.Set;

/** Writes a one-dimensional barcode as one boolean per module, true for a bar. */
public abstract class LinearBarcodeWriter {
    public abstract Set getSupportedFormats();

    public abstract boolean[] encode(String contents);
}
