/*
 * Only afterTextChanged does anything: it runs after every edit, deletions included, and calls
 * showError with false and no message, so the error clears as soon as the OTP text changes in any
 * way.
 */
package app.partner.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing in the OTP box hides the error text and restores the default underline.
 */
public class OtpTextWatcher implements TextWatcher {

    public final OtpFragment fragment;

    public OtpTextWatcher(OtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.showError(false, null);
    }
}
