/*
 * Provides a base RxJava SingleObserver for network calls. onSubscribe registers each subscription
 * with the given CompositeDisposable so its owner can dispose it later. onSuccess forwards the
 * result to handleResponse, which subclasses override. onError logs the failure and, when
 * showErrorToast is set, shows a red toast whose message depends on the exception type.
 */
package app.network;

import android.content.Context;

import com.selrezo.partner.R;

import app.partner.util.AppLogger;
import app.partner.util.AppUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

/**
 * The default callback for network requests; shows an error toast on failure when enabled.
 */
public abstract class BaseObserver<T> implements SingleObserver<T> {
    public static final String TAG = "BaseObserver";
    public Context context;
    public CompositeDisposable disposables;
    public boolean showErrorToast;

    public BaseObserver(Context context, boolean showErrorToast, CompositeDisposable disposables) {
        this.context = context;
        this.disposables = disposables;
        this.showErrorToast = showErrorToast;
    }

    @Override
    public void onError(Throwable e) {
        AppLogger.logError(e);
        try {
            if (showErrorToast) {
                // Socket timeouts and Rx timeouts get the timeout message, an unknown host gets
                // the check-connection message, and any other error gets the generic message.
                if (e instanceof SocketTimeoutException || e instanceof TimeoutException) {
                    AppUtils.INSTANCE.showRedToast(context.getString(R.string.timeout_exception));
                } else if (e instanceof UnknownHostException) {
                    AppUtils.INSTANCE.showRedToast(context.getString(R.string.pl_check_internet_connection));
                } else {
                    AppUtils.INSTANCE.showRedToast(context.getString(R.string.something_went_wrong));
                }

            }
        } catch (Exception ex) {
            // A failure while building or showing the toast, such as a null context, is logged
            // here instead of escaping onError.
            AppLogger.logException(ex);
        }
    }

    // Empty by default: subclasses that override onSuccess themselves need not implement it.
    public void handleResponse(T t) {
    }

    @Override
    public void onSuccess(T t) {
        handleResponse(t);
    }

    @Override
    public void onSubscribe(Disposable d) {
        // A null container is allowed, but the subscription is then not tracked and is not
        // disposed along with the others.
        if (disposables != null) {
            disposables.add(d);
        }

    }

}
