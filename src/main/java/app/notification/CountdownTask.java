/*
 * Timer task that counts down a time shown in a custom notification. Each run takes one from the
 * shared one-element remainingMinutes array. At zero it cancels both the timer and the
 * notification. Otherwise it writes the new value into the RemoteViews and reposts the
 * notification through the service's builder and manager.
 */
package app.notification;

import android.widget.RemoteViews;

import com.selrezo.partner.R;
import com.selrezo.partner.notifications.NbPartnerFCMService;

import androidx.core.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTask extends TimerTask {
    public final int notificationId;
    public final NbPartnerFCMService service;
    public final Timer timer;
    /**
     * A one-element array, so the count survives between runs and stays visible to the code that
     * created it.
     */
    public final int[] remainingMinutes;
    public final RemoteViews views;

    public CountdownTask(NbPartnerFCMService service, int[] remainingMinutes, Timer timer, int notificationId, RemoteViews views) {
        this.service = service;
        this.remainingMinutes = remainingMinutes;
        this.timer = timer;
        this.notificationId = notificationId;
        this.views = views;
    }

    @Override
    public void run() {
        remainingMinutes[0] -= 1;
        if (remainingMinutes[0] == 0) {
            timer.cancel();
            service.notificationManager.cancel(notificationId);
        } else {
            // Values 1 to 9 get a leading zero: 10 becomes 9 and shows "09:00", while 12 becomes
            // 11 and shows "11:00". Only an exact zero ends the countdown, so the count has to
            // start above zero.
            if ((remainingMinutes[0] / 10) == 0) {
                views.setTextViewText(R.id.tv_time, "0" + remainingMinutes[0] + ":00");
            } else {
                views.setTextViewText(R.id.tv_time, remainingMinutes[0] + ":00");
            }
            NotificationCompat.Builder builder = service.notificationBuilder;
            builder.setCustomBigContentView(views);
            service.notificationManager.notify(notificationId, builder.build());
        }
    }
}
