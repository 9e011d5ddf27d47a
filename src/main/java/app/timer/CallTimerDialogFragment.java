/*
 * Shows a title-less dialog that counts seconds up while a call is being set up, drawing the count
 * on a circular progress bar. The duration comes from preferences. When the countdown ends, the
 * dialog shows a failure text and reveals the call and cancel buttons. Call restarts the count and
 * asks the listener's host to place the call again. Cancel and report dismiss the dialog and
 * restore AppController's retryCount from preferences, while creating the view and the countdown
 * ending both set it to 1000.
 */
package app.timer;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.selrezo.partner.R;
import com.selrezo.partner.app.AppController;

import app.hybrid.HybridWebActivity;
import app.hybrid.WebHostHolder;
import app.partner.util.AppConfig;

public class CallTimerDialogFragment extends DialogFragment implements View.OnClickListener {

    public CircularProgressBar progressBar;
    public TextView countText, statusText;
    public Button callButton;
    public Button cancelButton;
    public Button reportButton;
    public LinearLayout buttonLayout;
    public View rootView;
    public CountDownTimer timer;
    /**
     * Seconds counted so far, shown both as text and as bar progress; only the call button resets
     * it to 0.
     */
    public int elapsed = 0;
    public int timerDuration;
    /**
     * The call button casts this to WebHostHolder, so it must be one by the time that button is
     * pressed.
     */
    public TimerCallback listener;

  /**
   * The duration in seconds comes from preferences, defaulting to AppConfig.callTimerSeconds.
   * It is -1 when the application object is not available yet.
   */
  public CallTimerDialogFragment() {
    if (AppController.instance != null){
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.instance);
      timerDuration = sharedPreferences.getInt("call_timer_key", AppConfig.callTimerSeconds);
    }
    else {
      timerDuration=-1;
    }
  }
    /**
     * Restores retryCount before closing. dismissAllowingStateLoss lets this run after state is
     * saved, and the isAdded check skips it when the fragment is not attached.
     */
    public void reportAndDismiss() {
    if (AppController.instance != null){
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.instance);
      // retryCount is restored from preferences, defaulting to AppConfig.retryCount.
      AppController.instance.retryCount = sharedPreferences.getInt("retry_count_key", AppConfig.retryCount);
    }
    else {
      AppController.instance.retryCount = -1;
    }
    if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Android requires requestFeature to be called before the dialog's content is added, so it
        // runs here rather than in onStart.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_timer, container, false);
    countText = rootView.findViewById(R.id.textViewCount);
    statusText = rootView.findViewById(R.id.textViewStatus);
    callButton = rootView.findViewById(R.id.callButton);
    cancelButton = rootView.findViewById(R.id.cancelButton);
    buttonLayout = rootView.findViewById(R.id.linearLayoutButton);
    reportButton = rootView.findViewById(R.id.reportButton);
    callButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    reportButton.setOnClickListener(this);
    // The buttons stay hidden until the countdown finishes.
    buttonLayout.setVisibility(View.GONE);
    reportButton.setVisibility(View.GONE);

    progressBar = rootView.findViewById(R.id.circularProgressBar);

        // Held at 1000 while the timer runs; cancel and report later restore the stored value.
        AppController.instance.retryCount = 1000;

        startTimer();
        reportButton.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the window to full width and clears the default background, so only the
            // layout's own drawing shows.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is started again with the view in onCreateView.
        if (timer != null) {
            timer.cancel();
        }
    }

  public final void startTimer() {
    // The bar's maximum is the duration in seconds, and elapsed grows by one per tick from its
    // current value, so the bar moves one step per second. A duration of -1 gives a negative
    // length, so CountDownTimer finishes at once and shows the failure state.
    progressBar.setProgressMax(timerDuration);
    timer = new CountDownTimer(timerDuration * 1000, 1000L) {
      @Override
      public void onTick(long millisUntilFinished) {
        countText.setText(String.valueOf(++elapsed));
        progressBar.setProgressWithAnimation(elapsed);
      }

            @Override
            public void onFinish() {
                // Fills the bar to its maximum, since the last tick may arrive before the full
                // count is reached.
                elapsed++;
                progressBar.setProgressWithAnimation(timerDuration);
                cancel();
        statusText.setText("Call initiating is failed");
        buttonLayout.setVisibility(View.VISIBLE);
        AppController.instance.retryCount = 1000;
      }
    }.start();
  }

  @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.callButton:
                // Restarts from zero with a freshly read duration, so a changed preference takes
                // effect on retry.
                elapsed = 0;
        if (AppController.instance != null) {
          SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.instance);
          timerDuration = sharedPreferences.getInt("call_timer_key", AppConfig.callTimerSeconds);
        } else {
          timerDuration = -1;
        }
        startTimer();
        statusText.setText("Call is initiating...");
        buttonLayout.setVisibility(View.GONE);
        // Stops and closes the dialog kept in HybridWebActivity.callTimerDialog when it is added
        // and has a timer.
        if (HybridWebActivity.callTimerDialog != null && HybridWebActivity.callTimerDialog.isAdded()) {
          if (HybridWebActivity.callTimerDialog.timer != null) {
            HybridWebActivity.callTimerDialog.timer.cancel();
            HybridWebActivity.callTimerDialog.dismissAllowingStateLoss();
          }
        }
        ((WebHostHolder) listener).host.callApiFromServer(((WebHostHolder) listener).host, ((WebHostHolder) listener).host.dialNumber, ((WebHostHolder) listener).host.business);
            break;
            case R.id.cancelButton:
                // Dismisses first, then restores retryCount from preferences.
                dismiss();
        if (AppController.instance != null) {
          SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.instance);
          AppController.instance.retryCount = sharedPreferences.getInt("retry_count_key", AppConfig.retryCount);
        } else {
          AppController.instance.retryCount = -1;
        }
            break;
            case R.id.reportButton:
                reportAndDismiss();
                break;
            default:
                break;
        }
    }
}
