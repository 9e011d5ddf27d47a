/*
 * Handles one tap on the phone screen's arrow; the fragment's activity must be a BaseActivity, or
 * the cast throws ClassCastException.
 */
package app.partner.fragments;

import android.view.View;

import app.listeners.BaseActivity;

/**
 * Back arrow on the phone screen: pops it off the host's back stack.
 */
public class MenuClickListener2 implements View.OnClickListener {

    public final PhoneNumberFragment fragment;

    public MenuClickListener2(PhoneNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((BaseActivity) fragment.getActivity()).popFragment();
    }
}
