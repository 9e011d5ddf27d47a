package app.partner.util;

import android.util.Log;
import android.view.View;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

/**
 * Clicks are pushed into a stream and onDebouncedClick is called for the first one; further
 * clicks within one second are dropped.
 */
public abstract class DebounceClickListener implements View.OnClickListener, Observer<View> {
    public static final String TAG = DebounceClickListener.class.getName();
    public PublishSubject<View> subject;

    public abstract void onDebouncedClick(View view);

    public DebounceClickListener() {
        Log.i(TAG, "DebounceClickListener: before");
        this.subject = PublishSubject.create();
        Log.i(TAG, "DebounceClickListener: after");
    }

    /**
     * Subscribes on the first click, once the subclass's constructor has set the fields that its
     * onSubscribe/addDisposable use.
     */
    @Override
    public void onClick(View view) {
        Log.i(TAG, "onClick: ");
        if (!this.subject.hasObservers()) {
            Log.i(TAG, "triggerListener: ");
            // Subscribes this listener to the clicks: the first one passes on the clicking thread,
            // the others within one second are dropped.
            this.subject.throttleFirst(1L, TimeUnit.SECONDS).subscribe(this);
        }
        this.subject.onNext(view);
    }

    /**
     * Receives the subscription; subclasses may keep it with their owner's disposables.
     */
    public void addDisposable(Disposable d) {
    }

    @Override
    public void onSubscribe(Disposable d) {
        addDisposable(d);
    }

    @Override
    public void onNext(View view) {
        Log.i(TAG, "onNext: ");
        onDebouncedClick(view);
    }

    /**
     * Only logs; under the observer contract no further clicks are delivered after an error.
     */
    @Override
    public void onError(Throwable e) {
        AppLogger.logError(e);
    }

    @Override
    public void onComplete() {
    }
}
