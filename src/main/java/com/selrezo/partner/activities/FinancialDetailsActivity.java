/*
 * Shows a company's seven bank and tax values on one screen and keeps them in step with the
 * server. onCreate binds the views, loads the cached strings from PrefsHelper and draws them at
 * once through showDetails. It then sends one getAccountDetails request on an IO thread, and the
 * reply reaches FinancialDetailsCallback on the main thread. The public String fields are the
 * state this activity shares with that callback, so showDetails has to run again after they
 * change. disposables is handed to the callback, and onDestroy disposes it.
 */
package com.selrezo.partner.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrezo.partner.R;

import app.listeners.BaseActivity;
import app.listeners.FinancialDetailsCallback;
import app.network.RetrofitClient;
import app.network.api.ApiService;
import app.partner.util.ApiUrls;
import app.partner.util.AppLogger;
import app.partner.util.PrefsHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows the company's bank and tax details kept in preferences, then requests them from the
 * server. FinancialDetailsCallback fills the fields, calls showDetails and stores them again.
 */
public class FinancialDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in onCreate. showDetails touches every one of them, so it must run only after that
     * binding.
     */
    public ImageView backButton;
    public TextView accountNumberText;
    public TextView ifscCodeText;
    public TextView businessTypeText;
    public TextView businessNameText;
    public TextView gstNumberText;
    public TextView panNumberText;
    public TextView companyAddressText;

    /**
     * Cached copies read from PrefsHelper. Each defaults to an empty string when its key is
     * absent, so the screen shows blanks, not null, until the reply arrives.
     */
    public String accountNumber;
    public String ifscCode;
    public String businessType;
    public String businessName;
    public String gstNumber;
    public String panNumber;
    public String companyAddress;

    /**
     * Shared with FinancialDetailsCallback and disposed in onDestroy.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public String getScreenName() {
        return getClass().getSimpleName();
    }

    /**
     * Copies the strings into their views in a fixed order. An exception stops the copying at that
     * field and is only logged, so the fields after it keep their old text.
     */
    public final void showDetails() {
        try {
            accountNumberText.setText(accountNumber);
            ifscCodeText.setText(ifscCode);
            businessTypeText.setText(businessType);
            businessNameText.setText(businessName);
            gstNumberText.setText(gstNumber);
            panNumberText.setText(panNumber);
            companyAddressText.setText(companyAddress);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener, so no other view reaches this
        // method.
        if (view == backButton) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViewById, or every lookup below returns null.
        setContentView(R.layout.activity_financial_details);

        try {
            backButton = this.findViewById(R.id.iv_financial_back);
            accountNumberText = this.findViewById(R.id.tv_financial_account_number);
            ifscCodeText = this.findViewById(R.id.tv_financial_ifsc);
            businessTypeText = this.findViewById(R.id.tv_financial_business_type);
            businessNameText = this.findViewById(R.id.tv_financial_business_name);
            gstNumberText = this.findViewById(R.id.tv_financial_gst);
            panNumberText = this.findViewById(R.id.tv_financial_pan);
            companyAddressText = this.findViewById(R.id.tv_financial_address);
            backButton.setOnClickListener(this);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // Starts empty, so if reading the prefs throws, the request below still runs with only the
        // base URL.
        String companyId = "";
        try {
            companyId = PrefsHelper.INSTANCE.getString("companyId", "");
            accountNumber = PrefsHelper.INSTANCE.getString("companyAccountNumber", "");
            ifscCode = PrefsHelper.INSTANCE.getString("companyIFSCCode", "");
            businessType = PrefsHelper.INSTANCE.getString("businessType", "");
            businessName = PrefsHelper.INSTANCE.getString("businessName", "");
            gstNumber = PrefsHelper.INSTANCE.getString("companyGSTNumber", "");
            panNumber = PrefsHelper.INSTANCE.getString("companyPANNumber", "");
            companyAddress = PrefsHelper.INSTANCE.getString("companyAddress", "");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Drawn from the cache before the network call, so the screen is filled even when the
        // request is slow or fails.
        showDetails();
        // The URL is the vendor company endpoint with companyId appended. subscribeOn moves the
        // call off the main thread, and observeOn brings the result back onto it so the callback
        // may touch views.
        RetrofitClient.createRetrofit().create(ApiService.class)
                .getAccountDetails(ApiUrls.vendorCompanyUrl + companyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FinancialDetailsCallback(this, this, true, disposables));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing ends every subscription still held here, so no reply lands on a destroyed
        // screen.
        disposables.dispose();
    }
}
