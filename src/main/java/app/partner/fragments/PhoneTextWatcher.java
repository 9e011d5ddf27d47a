/*
 * Runs after every edit to the phone field, deletions included, and switches off the error state
 * of phoneLayout; the other two callbacks do nothing.
 */
package app.partner.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing in the phone field clears its error state.
 */
public class PhoneTextWatcher implements TextWatcher {

    public final PhoneNumberFragment fragment;

    public PhoneTextWatcher(PhoneNumberFragment fragment) {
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
        fragment.phoneLayout.setErrorEnabled(false);
    }
}
