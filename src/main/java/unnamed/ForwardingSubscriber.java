/*
 * Relays every signal unchanged to downstream, adding no buffering, checks or state of its own.
 */
package unnamed;

import io.reactivex.rxjava3.core.FlowableSubscriber;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/** Passes the subscription, items, error and completion of its upstream on to one downstream subscriber. */
public final class ForwardingSubscriber implements FlowableSubscriber {
    public final Subscriber downstream;

    public ForwardingSubscriber(Subscriber downstream) {
        this.downstream = downstream;
    }

    @Override
    public void onSubscribe(Subscription subscription) {
        // The subscription goes through unwrapped, so downstream's request and cancel act directly
        // on the upstream.
        downstream.onSubscribe(subscription);
    }

    @Override
    public void onNext(Object item) {
        // Each item reaches downstream on the thread that delivered it, in the same order.
        downstream.onNext(item);
    }

    @Override
    public void onError(Throwable error) {
        downstream.onError(error);
    }

    @Override
    public void onComplete() {
        downstream.onComplete();
    }
}
