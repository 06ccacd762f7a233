/*
 * Flowable that subscribes its wrapped source once for each downstream subscriber, placing a
 * ForwardingSubscriber between the two.
 */
package unnamed;

import org.reactivestreams.Subscriber;

public final class FlowablePublisher extends UpstreamFlowable {

    public FlowablePublisher(io.reactivex.rxjava3.core.Flowable sourceFlowable) {
        super(sourceFlowable);
    }

    @Override
    public final void subscribeActual(Subscriber subscriber) {
        ForwardingSubscriber forwardingSubscriber = new ForwardingSubscriber(subscriber);
        source.subscribe(forwardingSubscriber);
    }
}
