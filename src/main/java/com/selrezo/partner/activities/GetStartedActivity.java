/*
 * Hosts one fragment in the common container: the OTP fragment when the launching intent carries
 * an "openOTPScreen" extra, otherwise the get started fragment. For the OTP path the intent's
 * extras are copied into the fragment's arguments, so the fragment gets them without reading the
 * activity intent.
 */
package com.selrezo.partner.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrezo.partner.R;

import app.listeners.BaseActivity;
import app.partner.fragments.GetStartedFragment;
import app.partner.fragments.OtpFragment;
import app.partner.util.AppLogger;

public class GetStartedActivity extends BaseActivity {

    @Override
    public String getScreenName() {
        return getClass().getSimpleName();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_container);
        // When the intent asks for it, open the OTP screen directly instead of the get started screen
        try {
            if (getIntent() != null && getIntent().hasExtra("openOTPScreen")) {
                Fragment fragment = new OtpFragment();
                Bundle bundle = new Bundle();
                // Only the presence of the extra is tested, so the fragment always receives true
                // here, even if the intent carried false.
                bundle.putBoolean("openOTPScreen", true);
                bundle.putString("phoneNumber", getIntent().getStringExtra("phoneNumber"));
                bundle.putString("partnerPhone", getIntent().getStringExtra("partnerPhone"));
                bundle.putString("name", getIntent().getStringExtra("name"));
                bundle.putString("otpBtnName", getIntent().getStringExtra("otpBtnName"));
                bundle.putString("serviceType", getIntent().getStringExtra("serviceType"));
                bundle.putString("leadType", getIntent().getStringExtra("leadType"));
                // A missing startJob extra becomes false, while missing string extras above become
                // null arguments.
                bundle.putBoolean("startJob", getIntent().getBooleanExtra("startJob", false));
                fragment.setArguments(bundle);

                addFragment(R.id.container, fragment, fragment.getClass().getName());
            } else {
                addFragment(R.id.container, new GetStartedFragment(), GetStartedFragment.class.getName());
            }
        } catch (Exception e) {
            // Any failure while building or adding the fragment is only logged, which leaves the
            // container empty.
            AppLogger.logException(e);
        }

    }
}
