/*
 * Routes debounced clicks on GetStartedFragment. The login button adds a PhoneNumberFragment in
 * login mode, and the register text adds one with an isFromRegister argument so that it opens in
 * register mode.
 */
package app.partner.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.selrezo.partner.R;

import app.listeners.BaseActivity;
import app.partner.util.DebounceClickListener;

public class NavigationClickListener extends DebounceClickListener {
    public final GetStartedFragment fragment;

    public NavigationClickListener(GetStartedFragment getStartedFragment, View view) {
        fragment = getStartedFragment;
    }

    @Override
    public void onDebouncedClick(View view) {
        if (view == fragment.loginButton) {
            ((BaseActivity) fragment.getActivity()).addFragment(R.id.container,
                    new PhoneNumberFragment(), PhoneNumberFragment.class.getName());
        } else if (view == fragment.registerText) {
            Fragment registerFragment = new PhoneNumberFragment();
            Bundle bundle = new Bundle();
            // PhoneNumberFragment tests only whether this key exists, so the key's presence, not
            // the true value, switches it to register mode.
            bundle.putBoolean("isFromRegister", true);
            registerFragment.setArguments(bundle);
            ((BaseActivity) fragment.getActivity()).addFragment(R.id.container, registerFragment,
                    PhoneNumberFragment.class.getName());
        }
    }
}
