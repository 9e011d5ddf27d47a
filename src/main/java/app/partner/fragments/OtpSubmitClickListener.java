/*
 * Submit-button handler that calls OtpFragment.verifyOtp from DebounceClickListener's
 * onDebouncedClick callback.
 */
package app.partner.fragments;

import android.view.View;

import app.partner.util.DebounceClickListener;

public class OtpSubmitClickListener extends DebounceClickListener {

    public final OtpFragment fragment;

    public OtpSubmitClickListener(OtpFragment fragment, View btn) {
        this.fragment = fragment;
    }

    @Override
    public void onDebouncedClick(View v) {
        fragment.verifyOtp();
    }

}
