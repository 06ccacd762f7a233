/*
 * Names the five network conditions a background task may require.
 */
package unnamed;

/** The network a background task needs. */
public enum NetworkType {
    NOT_REQUIRED,
    CONNECTED,
    UNMETERED,
    NOT_ROAMING,
    METERED
}
