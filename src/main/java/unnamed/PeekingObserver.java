/*
 * Wraps a Completable's observer so the parent's callbacks run around each event before it is
 * passed downstream. upstream is set only once initialValue succeeds, and it is what dispose and
 * isDisposed act on. Fatal errors aside, a failing callback does not escape: it reaches downstream
 * or RxJavaPlugins.
 */
package unnamed;

import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/**
 * Passes a Completable's events on to downstream, calling its parent's callbacks on the way:
 * initialValue on subscribe, defaultValue on error, firstStage on complete, secondStage on either
 * end, thirdStage after it and fourthStage on dispose.
 */
public final class PeekingObserver implements CompletableObserver, Disposable {
    public final TrackSubscriber parent;
    public final CompletableObserver downstream;
    public Disposable upstream;

    public PeekingObserver(TrackSubscriber parent, CompletableObserver downstream) {
        this.parent = parent;
        this.downstream = downstream;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        try {
            parent.initialValue.accept(disposable);
        } catch (Throwable error) {
            // Fatal errors are rethrown; otherwise the new upstream is disposed and downstream
            // gets a disposed Disposable before the error, since onSubscribe must come first.
            Exceptions.throwIfFatal(error);
            disposable.dispose();
            downstream.onSubscribe(Disposable.disposed());
            downstream.onError(error);
            return;
        }
        // Set before downstream sees this, so a downstream that disposes inside its own
        // onSubscribe reaches the real upstream.
        upstream = disposable;
        downstream.onSubscribe(this);
    }

    @Override
    public void onError(Throwable error) {
        try {
            parent.defaultValue.accept(error);
            parent.secondStage.run();
        } catch (Throwable callbackError) {
            Exceptions.throwIfFatal(callbackError);
            // The original error and the callback's error both go downstream in a
            // CompositeException.
            error = new CompositeException(error, callbackError);
        }
        downstream.onError(error);
        afterTerminate();
    }

    @Override
    public void onComplete() {
        try {
            parent.firstStage.run();
            parent.secondStage.run();
        } catch (Throwable callbackError) {
            Exceptions.throwIfFatal(callbackError);
            // A failing firstStage or secondStage turns completion into that error, and thirdStage
            // is skipped.
            downstream.onError(callbackError);
            return;
        }
        downstream.onComplete();
        afterTerminate();
    }

    private void afterTerminate() {
        try {
            parent.thirdStage.run();
        } catch (Throwable callbackError) {
            Exceptions.throwIfFatal(callbackError);
            // Downstream has already terminated, so the failure goes to RxJavaPlugins' global
            // handler.
            RxJavaPlugins.onError(callbackError);
        }
    }

    @Override
    public void dispose() {
        try {
            parent.fourthStage.run();
        } catch (Throwable callbackError) {
            Exceptions.throwIfFatal(callbackError);
            RxJavaPlugins.onError(callbackError);
        }
        // Reached even when fourthStage throws, so upstream is still disposed.
        upstream.dispose();
    }

    @Override
    public boolean isDisposed() {
        return upstream.isDisposed();
    }
}
