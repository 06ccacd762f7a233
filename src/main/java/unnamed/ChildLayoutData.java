/*
 * One mutable field, which is null until assigned because Java starts object fields as null.
 */
package unnamed;

/** What a row or column reads of one child. */
public final class ChildLayoutData {
    public CrossAlignment alignment;
}
