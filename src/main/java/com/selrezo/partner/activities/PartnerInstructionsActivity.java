/*
 * Shows a PDF of partner instructions and keeps the partner on this screen until a countdown
 * finishes or is disabled. The link comes from the intent's "fileLink" extra or, failing that,
 * from a saved preference. openFile either asks the server to resolve a short link or hands the
 * URL straight to loadPdf, which opens the stream off the main thread and loads it into the PDF
 * view. The countdown length is read from preferences on each resume and written back from
 * timerSeconds on each stop.
 */
package com.selrezo.partner.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selrezo.partner.R;

import app.listeners.BaseActivity;
import app.partner.core.listeners.FullUrlCallback;
import app.partner.core.listeners.InstructionsCountDownTimer;
import app.listeners.UrlStreamCallable;
import app.network.RetrofitClient;
import app.network.api.ApiService;
import app.partner.util.AppLogger;
import app.partner.util.AppUtils;
import app.partner.util.PrefsHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PartnerInstructionsActivity extends BaseActivity {

    public PDFView pdfView;
    public FloatingActionButton downloadButton;
    public TextView timerText;
    public Button proceedButton;
    /**
     * Written to the "partnerInstructionsTimer" preference in onStop; this class never assigns it
     * itself.
     */
    public int timerSeconds;
    public CountDownTimer countDownTimer;
    public static final int DEFAULT_VALUE = 0;
    public String savedFileInfo;
    /**
     * Also reported in the proceed tracking event, so it stays empty when neither the intent nor
     * the preference supplied a link.
     */
    public String fileLink = "";
    public String currentUrl = "";
    public CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public String getScreenName() {
        return getClass().getSimpleName();
    }

    public final void openFile(String url) {
        // Text after the last slash is the file name; with no slash, lastIndexOf gives -1 and the
        // whole URL is used, e.g. ".../docs/abc" and "abc" both give "abc".
        int index = url.lastIndexOf("/");
        if (url.contains("nobr.kr")) {
            String fileName = url.substring(index + 1);
            // Links containing this host are resolved by the server first; FullUrlCallback
            // receives the answer and is handed the shared disposables.
            RetrofitClient.createRetrofit()
                    .create(ApiService.class)
                    .getFullUrl(fileName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new FullUrlCallback(this,this,true,disposables));
        } else {
            currentUrl = url;
            loadPdf(url);
        }
    }

    public final void loadPdf(final String url) {
        UrlStreamCallable urlStreamCallable = new UrlStreamCallable(url);
        // fromCallable opens the stream on an IO thread and delivers it on the main thread, where
        // the PDF view is touched. If the callable throws or returns null, onError runs instead of
        // onNext and onComplete.
        Observable<InputStream> urlStreamRx = Observable.fromCallable(urlStreamCallable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        urlStreamRx.subscribe(new Observer<InputStream>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(InputStream inputStream) {
                pdfView.fromStream(inputStream).load();
            }

            @Override
            public void onError(Throwable e) {
                AppUtils.INSTANCE.showBlackToast("Error! Cannot open file.");
                AppUtils.INSTANCE.trackEvent("PARTNER_INSTRUCTIONS","PDF_ERROR",new HashMap<String, String>());
            }

            @Override
            public void onComplete() {
                AppLogger.logInfo("Success");
                AppUtils.INSTANCE.trackEvent("PARTNER_INSTRUCTIONS","PDF_LOADED",new HashMap<String, String>());

                // The download button is wired only after a successful load, so before that, or
                // after an error, no handler from this class is attached.
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Restricting the intent to this browser package makes startActivity throw
                        // ActivityNotFoundException when it is absent, which the catch below
                        // handles.
                        i.setPackage("com.android.chrome");
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            // Chrome is not available, let the system pick an app
                            i.setPackage(null);
                            startActivity(i);
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_instructions);

        pdfView = findViewById(R.id.pdfView);
        downloadButton = findViewById(R.id.downloadButton);
        timerText = findViewById(R.id.timerDisplay);
        proceedButton = findViewById(R.id.proceedButton);
        // Read first because it is the fallback source of the link; defaults to empty when nothing
        // was saved.
        savedFileInfo = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("partnerInstructionsFileInfo", "");
        AppUtils.INSTANCE.trackEvent("PARTNER_INSTRUCTIONS","PDF_OPENED",new HashMap<String, String>());

        if(getIntent()!=null&&getIntent().hasExtra("fileLink")){
            fileLink = getIntent().getStringExtra("fileLink");
            if(!fileLink.equals("")){
                openFile(fileLink);
            }
            // Tracked whenever the extra is present, even when it was empty and nothing was
            // opened.
            AppUtils.INSTANCE.trackEvent("PARTNER_INSTRUCTIONS","PDF_OPENED_FROM_NOTIFICATION",new HashMap<String, String>());
        }else if(!savedFileInfo.isEmpty()) {
            // The link is everything after the first four characters of the saved value, so that
            // value must be at least four characters long.
            fileLink = savedFileInfo.substring(4);
            if (!fileLink.equals("")) {
                openFile(fileLink);
            }
            AppUtils.INSTANCE.trackEvent("PARTNER_INSTRUCTIONS","PDF_OPENED_FROM_APP_OPENING",new HashMap<String, String>());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Seconds left on the countdown: -1 disables it and shows proceed at once, and the default
        // 0 starts a 0 ms timer. For example 30 gives a 30000 ms timer ticking every second.
        final int timer = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getInt("partnerInstructionsTimer", 0);
        if (timer != -1) {
            countDownTimer = new InstructionsCountDownTimer(this,timer * 1000, 1000L).start();
        } else {
            proceedButton.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.INVISIBLE);
        }
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PartnerInstructionsActivity.this, MainActivity.class));
                Map<String, String> params = new HashMap<>();
                params.put("mediaType", "PDF");
                params.put("mediaLink", fileLink);
                params.put("timeAppOpenAfterView", Long.toString(System.currentTimeMillis()));
                params.put("partnerEmail", PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("userEmail",""));
                AppUtils.INSTANCE.trackEvent("PARTNER_INSTRUCTIONS","PDF_VIEWED_AND_PROCEED",params);
                // Finishing removes this screen, so it is not left in the back stack under
                // MainActivity.
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the PDF stream and short-link requests still in flight; anything added
        // afterwards is disposed at once.
        disposables.dispose();
    }

    /**
     * Left empty so the back key does nothing; proceeding is the way out this class offers.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLogger.logInfo("Called");
        try {
            // No countdown exists when the stored timer is -1.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Saving under the key that onResume reads lets the next resume start the countdown
            // from this value; any failure finishes this activity and those below it with the same
            // affinity.
            PrefsHelper.INSTANCE.putInt("partnerInstructionsTimer", timerSeconds);
        }catch (Exception e){
            finishAffinity();
        }
    }
}
