/*
 * Shows the outcome of the test push request on the troubleshoot screen. Success turns the push
 * row's spinner into a tick and gives the device-setting row the green check. Failure shows an
 * error text, gives the device-setting row the error icon, registers the FCM token again and sends
 * the tracking status before the base error handling runs.
 */
package app.listeners;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrezo.partner.R;
import com.selrezo.partner.activities.ActivityNotificationTroubleshoot;

import app.network.BaseObserver;
import app.partner.util.AppUtils;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Handles the test push notification request on the troubleshoot screen.
 */
public final class TroubleshootTestCallback extends BaseObserver {
    public final ActivityNotificationTroubleshoot activity;

    /**
     * Passes true to BaseObserver, enabling its error toast.
     */
    public TroubleshootTestCallback(ActivityNotificationTroubleshoot troubleshootActivity, Context context, CompositeDisposable compositeDisposable) {
        super(context, true, compositeDisposable);
        this.activity = troubleshootActivity;
    }

    /**
     * Overwrites the error text with a fixed message and shows the push row's tick without setting
     * its image. Only the device-setting row's icon changes to the error image.
     */
    @Override
    public void onError(Throwable th) {
        ((ProgressBar) this.activity.findViewById(R.id.layout_ts_testPushNotification).findViewById(R.id.pb_loading)).setVisibility(View.GONE);
        ((TextView) this.activity.findViewById(R.id.layout_ts_testPushNotification).findViewById(R.id.tv_error)).setVisibility(View.VISIBLE);
        ((TextView) this.activity.findViewById(R.id.layout_ts_testPushNotification).findViewById(R.id.tv_error)).setText("Something went wrong");
        ((ImageView) this.activity.findViewById(R.id.layout_ts_testPushNotification).findViewById(R.id.iv_tick)).setVisibility(View.VISIBLE);
        ((ImageView) this.activity.findViewById(R.id.layout_ts_deviceSetting).findViewById(R.id.iv_tick)).setImageResource(R.drawable.ic_error_icon);

        // After a failed test, the FCM token is registered again and the tracking status is sent
        // with true.
        AppUtils.INSTANCE.registerFcmToken(this.activity);
        AppUtils.INSTANCE.sendTrackingStatus(this.activity.getApplicationContext(), true);
        // Called last, so the base handling runs after the rows are updated.
        super.onError(th);
    }

    /**
     * The response body is not inspected. Any success marks the push test and device-setting rows
     * with the green check.
     */
    @Override
    public void onSuccess(Object obj) {
        ((ProgressBar) this.activity.findViewById(R.id.layout_ts_testPushNotification).findViewById(R.id.pb_loading)).setVisibility(View.GONE);
        ((ImageView) this.activity.findViewById(R.id.layout_ts_testPushNotification).findViewById(R.id.iv_tick)).setVisibility(View.VISIBLE);
        ((ImageView) this.activity.findViewById(R.id.layout_ts_deviceSetting).findViewById(R.id.iv_tick)).setImageResource(R.drawable.ic_check_circle_0cb88f_24dp);
    }
}
