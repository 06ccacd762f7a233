/*
 * Parent-data provider that reuses an incoming ChildLayoutData, or creates one for anything else
 * including null. It then mutates that object by setting its alignment to source wrapped in a
 * CrossAlignment.
 */
package unnamed;

public final class ObjectAdapter extends ModifierNode implements ParentDataProvider {
    public HorizontalAlignment source;

    @Override
    public final Object adapt(final Object o) {
        ChildLayoutData existing;
        if (o instanceof ChildLayoutData) {
            existing = (ChildLayoutData)o;
        }
        else {
            existing = null;
        }
        ChildLayoutData data = existing;
        if (existing == null) {
            data = new ChildLayoutData();
        }
        data.alignment = new CrossAlignment(this.source);
        return data;
    }
}
