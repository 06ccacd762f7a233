/*
 * Base for Flowable operators, keeping the upstream Flowable they read from in source.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;

/** A Flowable that works on the items of one upstream Flowable (source). */
public abstract class UpstreamFlowable extends Flowable {
    protected final Flowable source;

    public UpstreamFlowable(Flowable source) {
        this.source = source;
    }
}
