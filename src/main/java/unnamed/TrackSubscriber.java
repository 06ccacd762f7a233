package unnamed;

public final class TrackSubscriber extends DeferredWork {
    public TrackSubscriber(final WorkSource upstream, final ValueConsumer defaultValue) {
        super();
        final NoOpConsumer initialValue = FunctionDefaults.EMPTY_CONSUMER;
        final NoOpAction firstStage = FunctionDefaults.EMPTY_ACTION;
        this.upstream = upstream;
        this.initialValue = initialValue;
        this.defaultValue = defaultValue;
        this.firstStage = firstStage;
        // All four stages share the same empty action, and only defaultValue comes from the
        // caller.
        this.secondStage = this.firstStage;
        this.thirdStage = this.secondStage;
        this.fourthStage = this.thirdStage;
    }
    
    /**
     * upstream must actually be a DeferredWork, and each observer is wrapped together with this.
     */
    @Override
    public final void subscribeActual(final WorkObserver observer) {
        ((DeferredWork)this.upstream).subscribe(new PeekingObserver(this, observer));
    }
    
    public final ValueConsumer initialValue;
    public final ValueConsumer defaultValue;
    public final SimpleAction firstStage;
    public final SimpleAction secondStage;
    public final SimpleAction thirdStage;
    public final SimpleAction fourthStage;
    public final WorkSource upstream;
}
