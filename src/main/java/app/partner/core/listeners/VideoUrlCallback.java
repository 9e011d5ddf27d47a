/*
 * Receives the expanded short link for the instructions video through BaseObserver and starts
 * playback from it.
 */
package app.partner.core.listeners;

import android.content.Context;

import com.selrezo.partner.activities.PartnerInstructionsVideoActivity;
import com.selrezo.partner.models.FullUrlResponse;

import app.network.BaseObserver;
import app.partner.util.AppLogger;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Handles the short-link answer for PartnerInstructionsVideoActivity: the full URL becomes the
 * current one and the video is played from it.
 */
public class VideoUrlCallback extends BaseObserver<FullUrlResponse> {
    public final PartnerInstructionsVideoActivity activity;

    public VideoUrlCallback(PartnerInstructionsVideoActivity activity, Context context, boolean showErrorToast, CompositeDisposable disposables) {
        super(context, showErrorToast, disposables);

        this.activity = activity;
    }

    @Override
    public void onSuccess(FullUrlResponse response) {
        try {
            // currentUrl is stored before playVideo, so the activity holds the full URL even if
            // playback throws; a null data object throws before either step and the error is only
            // logged.
            activity.currentUrl = response.getData().getFullUrl();
            activity.playVideo(activity.currentUrl);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
