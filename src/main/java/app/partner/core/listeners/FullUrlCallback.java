/*
 * Receives the expanded short link for the instructions PDF through BaseObserver and hands it to
 * the activity.
 */
package app.partner.core.listeners;

import android.content.Context;

import com.selrezo.partner.activities.PartnerInstructionsActivity;
import com.selrezo.partner.models.FullUrlResponse;

import app.network.BaseObserver;
import app.partner.util.AppLogger;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Handles the short-link answer for PartnerInstructionsActivity: the full URL becomes the current
 * one and the PDF is loaded from it.
 */
public class FullUrlCallback extends BaseObserver<FullUrlResponse> {
    public final PartnerInstructionsActivity activity;

    public FullUrlCallback(PartnerInstructionsActivity activity, Context context, boolean showErrorToast, CompositeDisposable disposables) {
        super(context, showErrorToast, disposables);

        this.activity = activity;
    }

    @Override
    public void onSuccess(FullUrlResponse response) {
        try {
            // currentUrl is set before loadPdf, so the activity keeps the full URL even if loading
            // throws; a null data object throws here instead, and then nothing is loaded, only
            // logged.
            activity.currentUrl = response.getData().getFullUrl();
            activity.loadPdf(activity.currentUrl);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
