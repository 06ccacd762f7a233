/*
 * Completable that, on each subscription, subscribes to the upstream source with the observer
 * wrapped in a PeekingObserver together with this instance. Apart from the upstream, only
 * defaultValue comes from the caller. initialValue is the shared empty consumer, and the four
 * stage actions all start as the shared empty action.
 */
package unnamed;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

public final class TrackSubscriber extends Completable {
    public TrackSubscriber(final CompletableSource upstream, final Consumer defaultValue) {
        this.upstream = upstream;
        this.initialValue = FunctionDefaults.EMPTY_CONSUMER;
        this.defaultValue = defaultValue;
        this.firstStage = FunctionDefaults.EMPTY_ACTION;
        // The chained assignments make all four stage actions refer to the same empty action.
        this.secondStage = this.firstStage;
        this.thirdStage = this.secondStage;
        this.fourthStage = this.thirdStage;
    }
    
    /**
     * upstream must actually be a Completable, and each observer is wrapped together with this.
     */
    @Override
    public final void subscribeActual(final io.reactivex.rxjava3.core.CompletableObserver observer) {
        ((Completable)this.upstream).subscribe(new PeekingObserver(this, observer));
    }
    
    public final Consumer initialValue;
    public final Consumer defaultValue;
    public final Action firstStage;
    public final Action secondStage;
    public final Action thirdStage;
    public final Action fourthStage;
    public final CompletableSource upstream;
}
