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
 * Coroutine body that updates one troubleshoot row once its check finishes.
 */
@DebugMetadata(c = "com.selrezo.partner.activities.ActivityNotificationTroubleshoot$updateIconOrShowError$1", f = "ActivityNotificationTroubleshoot.kt", l = {}, m = "invokeSuspend")
public final class IconStatusUpdateTask extends SuspendLambda implements Function2 {
    public final ActivityNotificationTroubleshoot activity;
    public final Group errorGroup;
    public final ImageView icon;
    public final boolean isSuccess;
    public final ProgressBar progressBar;

    public IconStatusUpdateTask(ImageView imageView, ProgressBar bar, boolean success, Group group, ActivityNotificationTroubleshoot troubleshootActivity, Continuation<? super IconStatusUpdateTask> completion) {
        super(2, (Continuation) completion);
        this.icon = imageView;
        this.progressBar = bar;
        this.isSuccess = success;
        this.errorGroup = group;
        this.activity = troubleshootActivity;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
        // Each create copies the captured views and flags into a fresh instance, so invoke never
        // reuses one.
        return (Continuation<Unit>) (Continuation) new IconStatusUpdateTask(this.icon, this.progressBar, this.isSuccess, this.errorGroup, this.activity, (Continuation) completion);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return ((IconStatusUpdateTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        AppLogger.throwOnFailure(obj);
        // The icon shows and the spinner hides (0 is VISIBLE, 8 is GONE) whatever the outcome.
        this.icon.setVisibility(0);
        this.progressBar.setVisibility(8);
        if (this.isSuccess) {
            this.icon.setImageResource(R.drawable.ic_check_circle_0cb88f_24dp);
            this.errorGroup.setVisibility(8);
            ActivityNotificationTroubleshoot troubleshootActivity = this.activity;
            // pendingTests counts passed checks and is shared with DeviceIconUpdateTask. For
            // example, four passes give 4 and the label reads all good. A failure does not count,
            // so one failure keeps the label unchanged. The test is for exactly 4, so a fifth pass
            // would not set it again.
            troubleshootActivity.pendingTests++;
            if (troubleshootActivity.pendingTests == 4) {
                ((TextView) this.activity._$_findCachedViewById(R.id.tv_run_test)).setText(this.activity.getString(R.string.all_good));
            }
        } else {
            // A failure shows the error icon and this row's error group.
            this.icon.setImageResource(R.drawable.ic_error_icon);
            this.errorGroup.setVisibility(0);
        }
        return Unit.INSTANCE;
    }
}
