/*
 * Shows the signed-in partner's name, email, phone and business name, first from values cached in
 * preferences and then through a profile request. onCreate binds the views, reads the cached
 * values into fields, calls showProfileDetails to render them, and sends the request for the
 * partner id, whose response goes to ProfileCallback along with the shared disposables. Each
 * detail row is hidden when its value is empty.
 */
package com.selrezo.partner.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrezo.partner.R;

import app.listeners.BaseActivity;
import app.partner.core.listeners.ProfileCallback;
import app.network.RetrofitClient;
import app.network.api.ApiService;
import app.partner.util.ApiUrls;
import app.partner.util.AppLogger;
import app.partner.util.PrefsHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    public ImageView backButton;
    public TextView nameText;
    public TextView businessNameText;
    public TextView phoneText;
    public TextView emailText;
    public TextView businessNameLabel;
    public TextView phoneLabel;
    public TextView emailLabel;

    /**
     * Cached values; each preference read defaults to an empty string, so these hold "" rather
     * than null unless the read fails.
     */
    public String email;
    public String fullName;
    public String phone;
    public String businessName;
    /**
     * Appended directly to the profile URL, e.g. "42" gives vendorProfileUrl followed by "42";
     * when empty, the request goes to the base URL alone.
     */
    public String partnerId;

    public CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public String getScreenName() {
        return getClass().getSimpleName();
    }

    /**
     * Sets visibility both ways on every call, so calling it again after the fields change shows
     * or hides rows correctly.
     */
    public final void showProfileDetails() {
        try {
            // TextUtils.isEmpty treats null and "" alike, hiding both the label and the value.
            if (TextUtils.isEmpty(email)) {
                emailLabel.setVisibility(View.GONE);
                emailText.setVisibility(View.GONE);
            } else {
                emailLabel.setVisibility(View.VISIBLE);
                emailText.setVisibility(View.VISIBLE);
                emailText.setText(email);
            }
            if (TextUtils.isEmpty(phone)) {
                phoneLabel.setVisibility(View.GONE);
                phoneText.setVisibility(View.GONE);
            } else {
                phoneLabel.setVisibility(View.VISIBLE);
                phoneText.setVisibility(View.VISIBLE);
                phoneText.setText(phone);
            }
            // The name has no separate label; it is inserted into the greeting string resource.
            if (TextUtils.isEmpty(fullName)) {
                nameText.setVisibility(View.GONE);
            } else {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(getString(R.string.hi_username, fullName));
            }
            if (TextUtils.isEmpty(businessName)) {
                businessNameLabel.setVisibility(View.GONE);
                businessNameText.setVisibility(View.GONE);
            } else {
                businessNameLabel.setVisibility(View.VISIBLE);
                businessNameText.setVisibility(View.VISIBLE);
                businessNameText.setText(businessName);
            }
        } catch (Exception e) {
            // A failure partway is only logged and leaves the rows after it unchanged.
            AppLogger.logException(e);
        }
    }


    @Override
    public void onClick(View view) {
        // Only the back button registers this listener, so other views never reach here.
        if (view == backButton) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        // Each stage has its own try, so a failure is logged and the later stages still run.
        try {
            backButton = this.findViewById(R.id.iv_profile_back);
            nameText = this.findViewById(R.id.tv_profile_name);
            businessNameText = this.findViewById(R.id.tv_profile_businessname);
            phoneText = this.findViewById(R.id.tv_profile_phonenumber);
            emailText = this.findViewById(R.id.tv_profile_email);
            businessNameLabel = this.findViewById(R.id.tvBusinessName);
            phoneLabel = this.findViewById(R.id.tvPhoneNumber);
            emailLabel = this.findViewById(R.id.tvEmail);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            backButton.setOnClickListener(this);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        try {
            partnerId = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("partnerId", "");
            fullName = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("userFullName", "");
            email = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("userEmail", "");
            phone = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("userPhone", "");
            businessName = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("businessName", "");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        showProfileDetails();
        // The supervisor flag goes both to the request and to ProfileCallback.
        boolean isSupervisor = PrefsHelper.INSTANCE.getBoolean("isSupervisor", false);
        String url = ApiUrls.vendorProfileUrl + partnerId;
        // Runs on an IO thread and delivers on the main thread; the cached details are already on
        // screen while it is pending.
        RetrofitClient.createRetrofit().create(ApiService.class)
                .getProfile(url,isSupervisor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProfileCallback(this, this, true, disposables,isSupervisor));
    }

    /* Releases the pending requests. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }
}
