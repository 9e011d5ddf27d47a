/*
 * Updates the device-settings row of the troubleshoot screen once its check ends. The tick shows
 * and the spinner hides in every case. A pass shows the green check, hides both error groups and
 * adds to passedTests, which IconStatusUpdateTask also increments. A failure shows the error icon
 * and first error group only when runTestEnabled is false. Otherwise the tick keeps its image.
 */
package app.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.selrezo.partner.R;
import com.selrezo.partner.activities.ActivityNotificationTroubleshoot;

/**
 * Updates the device-settings row of the troubleshoot screen; CheckStatusCoroutine runs it on the
 * main dispatcher.
 */
public final class DeviceIconUpdateTask implements Runnable {
    /**
     * Every view is looked up through this activity at run time, so the task must run while its
     * layout is set.
     */
    public final ActivityNotificationTroubleshoot activity;
    /**
     * Fixed at construction; run reads it once to choose the pass or fail branch.
     */
    public final boolean passed;

    public DeviceIconUpdateTask(ActivityNotificationTroubleshoot troubleshootActivity, boolean passed) {
        this.activity = troubleshootActivity;
        this.passed = passed;
    }

    @Override
    public final void run() {
        ((ImageView) this.activity.findViewById(R.id.layout_ts_deviceSetting).findViewById(R.id.iv_tick)).setVisibility(View.VISIBLE);
        ((ProgressBar) this.activity.findViewById(R.id.layout_ts_deviceSetting).findViewById(R.id.pb_loading)).setVisibility(View.GONE);
        // A pass raises the shared passedTests count, which sets the all good label at exactly 4,
        // shows the green check and hides both error groups.
        if (this.passed) {
            // Each pass, from this row or another, adds 1 to passedTests. When this pass brings
            // the count to 4, the all good label is set.
            this.activity.passedTests++;
            if (this.activity.passedTests == 4) {
                ((TextView) this.activity.findViewById(R.id.tv_run_test)).setText(this.activity.getString(R.string.all_good));
            }
            ((ImageView) this.activity.findViewById(R.id.layout_ts_deviceSetting).findViewById(R.id.iv_tick)).setImageResource(R.drawable.ic_check_circle_0cb88f_24dp);
            ((Group) this.activity.findViewById(R.id.layout_ts_deviceSetting).findViewById(R.id.group_error)).setVisibility(View.GONE);
            ((Group) this.activity.findViewById(R.id.layout_ts_deviceSetting).findViewById(R.id.group_error_2)).setVisibility(View.GONE);
        } else if (!this.activity.runTestEnabled) {
            ((ImageView) this.activity.findViewById(R.id.layout_ts_deviceSetting).findViewById(R.id.iv_tick)).setImageResource(R.drawable.ic_error_icon);
            ((Group) this.activity.findViewById(R.id.layout_ts_deviceSetting).findViewById(R.id.group_error)).setVisibility(View.VISIBLE);
        }
    }
}
