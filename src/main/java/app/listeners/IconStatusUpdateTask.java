package app.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.selrezo.partner.R;
import com.selrezo.partner.activities.ActivityNotificationTroubleshoot;

/**
 * Updates one troubleshoot row once its check finishes; runDiagnostics runs it on the main
 * dispatcher.
 */
public final class IconStatusUpdateTask implements Runnable {
    public final ActivityNotificationTroubleshoot activity;
    public final Group errorGroup;
    public final ImageView icon;
    public final boolean isSuccess;
    public final ProgressBar progressBar;

    public IconStatusUpdateTask(ImageView imageView, ProgressBar bar, boolean success, Group group, ActivityNotificationTroubleshoot troubleshootActivity) {
        this.icon = imageView;
        this.progressBar = bar;
        this.isSuccess = success;
        this.errorGroup = group;
        this.activity = troubleshootActivity;
    }

    @Override
    public final void run() {
        // The icon shows and the spinner hides whatever the outcome.
        this.icon.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        if (this.isSuccess) {
            this.icon.setImageResource(R.drawable.ic_check_circle_0cb88f_24dp);
            this.errorGroup.setVisibility(View.GONE);
            // passedTests counts passed checks and is shared with DeviceIconUpdateTask. For
            // example, four passes give 4 and the label reads all good. A failure does not count,
            // so one failure keeps the label unchanged. The test is for exactly 4, so a fifth pass
            // would not set it again.
            this.activity.passedTests++;
            if (this.activity.passedTests == 4) {
                ((TextView) this.activity.findViewById(R.id.tv_run_test)).setText(this.activity.getString(R.string.all_good));
            }
        } else {
            // A failure shows the error icon and this row's error group.
            this.icon.setImageResource(R.drawable.ic_error_icon);
            this.errorGroup.setVisibility(View.VISIBLE);
        }
    }
}
