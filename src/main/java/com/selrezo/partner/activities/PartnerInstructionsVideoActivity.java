/*
 * Plays a partner instructions video and holds the way on to MainActivity behind a countdown sized
 * to the video's length. onResume takes the link from the intent's "fileLink" extra or the saved
 * preference, and openVideo either resolves a short link through the server or calls playVideo
 * directly. Once the player is prepared, playback starts and startCountdown runs for the rounded
 * duration; on a player error a 3-second countdown runs instead. Five seconds after each resume,
 * if the timer text still shows its waiting message, the too-long text becomes a skip link to
 * MainActivity.
 */
package com.selrezo.partner.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.selrezo.partner.R;

import app.listeners.BaseActivity;
import app.partner.core.listeners.VideoCountDownTimer;
import app.partner.core.listeners.VideoUrlCallback;
import app.network.RetrofitClient;
import app.network.api.ApiService;
import app.partner.util.AppLogger;
import app.partner.util.AppUtils;
import app.partner.util.PrefsHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class PartnerInstructionsVideoActivity extends BaseActivity {

    public VideoView videoView;
    public TextView timerText,tooLongText;
    public Button proceedButton;
    /**
     * Video length in whole seconds, set each time the player is prepared.
     */
    public int durationSeconds;
    public CountDownTimer countDownTimer;
    public String savedFileInfo;
    public String fileLink = "";
    public String currentUrl = "";
    public CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public String getScreenName() {
        return getClass().getSimpleName();
    }

    public final void openVideo(String url) {
        int index = url.lastIndexOf("/");
        // Same short-link handling as openFile on the PDF screen: the part after the last slash
        // goes to the server and VideoUrlCallback receives the answer.
        if (url.contains("nobr.kr")) {
            String fileName = url.substring(index + 1);
            RetrofitClient.createRetrofit()
                    .create(ApiService.class)
                    .getFullUrl(fileName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new VideoUrlCallback(this,this,true,disposables));
        } else {
            currentUrl = url;
            playVideo(url);
        }
    }

    public final void playVideo(final String url) {
        videoView.setVideoPath(url);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                // Milliseconds are rounded to the nearest second, e.g. 45600 ms becomes 46 s and a
                // 46000 ms countdown; a duration of -1 rounds to 0.
                durationSeconds = Math.round((float) mediaPlayer.getDuration() / 1000);
                startCountdown(PartnerInstructionsVideoActivity.this, durationSeconds * 1000);
                // Once this is hidden, the delayed check in onResume only changes its text and
                // click handler, so the skip link stays out of view.
                tooLongText.setVisibility(View.GONE);
                AppUtils.INSTANCE.trackEvent("PARTNER_INSTRUCTIONS","MP4_PLAYED",new HashMap<String, String>());
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // A failed video still lets the partner move on after a short 3-second countdown.
                startCountdown(PartnerInstructionsVideoActivity.this, 3000L);
                tooLongText.setVisibility(View.GONE);
                AppUtils.INSTANCE.showBlackToast("Cannot play video");
                Map<String, String> params = new HashMap<>();
                params.put("mediaType", "MP4");
                params.put("mediaLink", url);
                params.put("partnerEmail", PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("userEmail",""));
                AppUtils.INSTANCE.trackEvent("PARTNER_INSTRUCTIONS","MP4_ERROR",params);
                // Returning false leaves the error unhandled, so VideoView goes on with its own
                // error handling.
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_instructions_video);

        videoView = findViewById(R.id.videoView);
        timerText = findViewById(R.id.timerDisplay);
        tooLongText = findViewById(R.id.takingTooLong);
        proceedButton = findViewById(R.id.proceedButton);
        // Read here but used in onResume as the fallback link when the intent has no "fileLink"
        // extra.
        savedFileInfo = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("partnerInstructionsFileInfo", "");
        AppUtils.INSTANCE.trackEvent("PARTNER_INSTRUCTIONS","MP4_OPENED",new HashMap<String, String>());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading runs on every resume, so returning to this screen reopens the video from the
        // start and tracks the open event again.
        if(getIntent()!=null&&getIntent().hasExtra("fileLink")){
            fileLink = getIntent().getStringExtra("fileLink");
            if(!fileLink.equals("")){
                openVideo(fileLink);
            }
            AppUtils.INSTANCE.trackEvent("PARTNER_INSTRUCTIONS","MP4_OPENED_FROM_NOTIFICATION",new HashMap<String, String>());
        }else if(!savedFileInfo.isEmpty()) {
            // Everything after the first four characters of the saved value is taken as the link.
            fileLink = savedFileInfo.substring(4);
            if (!fileLink.equals("")) {
                openVideo(fileLink);
            }
            AppUtils.INSTANCE.trackEvent("PARTNER_INSTRUCTIONS","MP4_OPENED_FROM_APP_OPENING",new HashMap<String, String>());
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Compares the timer text with the waiting string resource; each resume posts
                // another such check.
                if(timerText.getText().toString().equals(getString(R.string.watch_video_text))) {
                    tooLongText.setText(R.string.taking_too_long_skip_to_app);
                    tooLongText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clears the stored "partnerInstructionsFileInfo" value, which
                            // onCreate reads as the fallback link source.
                            PrefsHelper.INSTANCE.putString("partnerInstructionsFileInfo", "");
                            startActivity(new Intent(PartnerInstructionsVideoActivity.this, MainActivity.class));
                            Map<String, String> params = new HashMap<>();
                            params.put("mediaType", "MP4");
                            params.put("mediaLink", fileLink);
                            params.put("partnerEmail", PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("userEmail",""));
                            AppUtils.INSTANCE.trackEvent("PARTNER_INSTRUCTIONS","MP4_SKIPPED",params);
                            finish();
                        }
                    });
                }
            }
        }, 5000L);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the skip path, this leaves the saved file info untouched.
                AppUtils.INSTANCE.trackEvent("PARTNER_INSTRUCTIONS","MP4_VIEWED_AND_PROCEED",new HashMap<String, String>());
                startActivity(new Intent(PartnerInstructionsVideoActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    /**
     * Back is ignored; leaving goes through proceed or the skip link.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLogger.logInfo("Called");
        // Only cancels; a new countdown comes from startCountdown once the video is prepared again
        // after resume.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes short-link requests that are still pending.
        disposables.dispose();
    }

    /**
     * Cancels the previous countDownTimer, if any, and replaces it with a new one.
     */
    public static void startCountdown(PartnerInstructionsVideoActivity activity, long timeMillis){
        if (activity.countDownTimer != null) {
            activity.countDownTimer.cancel();
        }
        // Ticks every 1000 ms; keeping the started timer on the activity lets onStop and the next
        // call cancel it, so an error followed by a later prepare never leaves two timers running.
        activity.countDownTimer = new VideoCountDownTimer(activity,timeMillis, 1000L).start();
    }

}
