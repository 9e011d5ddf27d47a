package app.partner.util;

import android.util.Log;
import android.view.View;

import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Clicks are pushed into a stream and onDebouncedClick is called only after the one-second
 * debounce.
 */
public abstract class DebounceClickListener implements View.OnClickListener, Observer<View> {
    public static final String TAG = DebounceClickListener.class.getName();
    public g.a.s.a<View> subject;

    public abstract void onDebouncedClick(View view);

    /**
     * Subscribes in the constructor, so the pipeline is live as soon as the listener exists.
     */
    public DebounceClickListener() {
        Log.i(TAG, "DebounceClickListener: before");
        this.subject = new g.a.s.a<>();
        Log.i(TAG, "triggerListener: ");
        // Subscribes this listener to the clicks, debounced by one second.
        g.a.g_2 source = this.subject;
        TimeUnit unit = TimeUnit.SECONDS;
        Objects.requireNonNull(source);
        Scheduler scheduler = g.a.r.a.a_4;
        Objects.requireNonNull(unit, "unit is null");
        Objects.requireNonNull(scheduler, "scheduler is null");
        try {
            source.e(new g.a.p.e.b.h_2<>(new g.a.q.a<>(this), 1L, unit, scheduler.createWorker()));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            AppLogger.throwIfFatal(e);
            AppLogger.reportError(e);
            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(e);
            throw npe;
        }
        Log.i(TAG, "DebounceClickListener: after");
    }

    @Override
    public void onClick(View view) {
        Log.i(TAG, "onClick: ");
        this.subject.d(view);
    }

    @Override
    public void onSubscribe(Disposable d) {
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
