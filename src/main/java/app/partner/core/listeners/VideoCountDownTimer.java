/*
 * Drives the video screen's countdown, writing into the activity's timerText and proceedButton;
 * unlike the PDF timer it keeps no seconds count on the activity.
 */
package app.partner.core.listeners;

import android.os.CountDownTimer;
import android.view.View;

import com.selrezo.partner.activities.PartnerInstructionsVideoActivity;

/**
 * Counts down the instructions video. The seconds left replace the watch prompt in the timer text,
 * so the skip link is no longer offered; at the end the proceed button replaces the timer text.
 */
public class VideoCountDownTimer extends CountDownTimer {
    public final PartnerInstructionsVideoActivity activity;

    public VideoCountDownTimer(PartnerInstructionsVideoActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division: 12500 ms left shows "Proceed in 12 s".
        activity.timerText.setText("Proceed in " + (millisUntilFinished / 1000) + " s");
    }

    @Override
    public void onFinish() {
        // Shown once the full time has run out, with the timer text hidden but still taking its
        // space.
        activity.proceedButton.setVisibility(View.VISIBLE);
        activity.timerText.setVisibility(View.INVISIBLE);
    }
}
