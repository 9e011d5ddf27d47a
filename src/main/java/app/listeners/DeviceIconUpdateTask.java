package app.listeners;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.selrezo.partner.R;
import com.selrezo.partner.activities.ActivityNotificationTroubleshoot;

import app.partner.util.AppLogger;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that updates the device-settings row of the troubleshoot screen.
 */
@DebugMetadata(c = "com.selrezo.partner.activities.ActivityNotificationTroubleshoot$updateIconOrShowErrorDevice$1", f = "ActivityNotificationTroubleshoot.kt", l = {}, m = "invokeSuspend")
public final class DeviceIconUpdateTask extends SuspendLambda implements Function2 {
    public final ActivityNotificationTroubleshoot activity;
    public final boolean isError;

    public DeviceIconUpdateTask(ActivityNotificationTroubleshoot troubleshootActivity, boolean error, Continuation<? super DeviceIconUpdateTask> completion) {
        super(2, (Continuation) completion);
        this.activity = troubleshootActivity;
        this.isError = error;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new DeviceIconUpdateTask(this.activity, this.isError, (Continuation) completion);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return ((DeviceIconUpdateTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        AppLogger.throwOnFailure(obj);
        ((ImageView) this.activity._$_findCachedViewById(R.id.layout_ts_deviceSetting).findViewById(R.id.iv_tick)).setVisibility(0);
        ((ProgressBar) this.activity._$_findCachedViewById(R.id.layout_ts_deviceSetting).findViewById(R.id.pb_loading)).setVisibility(8);
        // Here isError true takes the passing branch. It raises the shared pendingTests count,
        // which sets the all good label at exactly 4, shows the green check and hides both error
        // groups.
        if (this.isError) {
            ActivityNotificationTroubleshoot troubleshootActivity = this.activity;
            troubleshootActivity.pendingTests++;
            if (troubleshootActivity.pendingTests == 4) {
                ((TextView) this.activity._$_findCachedViewById(R.id.tv_run_test)).setText(this.activity.getString(R.string.all_good));
            }
            ((ImageView) this.activity._$_findCachedViewById(R.id.layout_ts_deviceSetting).findViewById(R.id.iv_tick)).setImageResource(R.drawable.ic_check_circle_0cb88f_24dp);
            ((Group) this.activity._$_findCachedViewById(R.id.layout_ts_deviceSetting).findViewById(R.id.group_error)).setVisibility(8);
            ((Group) this.activity._$_findCachedViewById(R.id.layout_ts_deviceSetting).findViewById(R.id.group_error_2)).setVisibility(8);
        } else if (!this.activity.runTestEnabled) {
            ((ImageView) this.activity._$_findCachedViewById(R.id.layout_ts_deviceSetting).findViewById(R.id.iv_tick)).setImageResource(R.drawable.ic_error_icon);
            ((Group) this.activity._$_findCachedViewById(R.id.layout_ts_deviceSetting).findViewById(R.id.group_error)).setVisibility(0);
        }
        return Unit.INSTANCE;
    }
}
