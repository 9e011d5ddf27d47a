/*
 * Drives the PDF screen's countdown, writing straight into the activity's timerSeconds, timerText
 * and proceedButton on each callback.
 */
package app.partner.core.listeners;

import android.os.CountDownTimer;
import android.view.View;

import com.selrezo.partner.activities.PartnerInstructionsActivity;

/**
 * Counts down the instructions PDF. Each tick keeps the seconds left in timerSeconds, which onStop
 * saves; at the end the proceed button replaces the timer text.
 */
public class InstructionsCountDownTimer extends CountDownTimer {
    public final PartnerInstructionsActivity activity;

    public InstructionsCountDownTimer(PartnerInstructionsActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division rounds down: 4999 ms left gives 4, so the text reads "Proceed in 4 s".
        activity.timerSeconds = (int) (millisUntilFinished / 1000);
        activity.timerText.setText("Proceed in " + activity.timerSeconds + " s");
    }

    @Override
    public void onFinish() {
        // Set to 0 explicitly because the last tick may have left a value above it.
        activity.timerSeconds = 0;
        activity.proceedButton.setVisibility(View.VISIBLE);
        activity.timerText.setVisibility(View.INVISIBLE);
    }
}
