/*
 * Four named encoding modes with no fields or behaviour of their own.
 */
package unnamed;

public enum EncodingMode {
    AUTO,
    TEXT,
    BYTE,
    NUMERIC
}
