/*
 * Handles the OTP-send response for PhoneNumberFragment. Status 11001 with otherParams usually
 * opens OtpFragment directly. When the first flag checked in otherParams is set, it instead stores
 * the user id and fetches the phone's status, leaving the next step to UserCheckCallback. Status
 * 12001 for a new user switches the fragment to register mode before opening OtpFragment, and
 * other statuses show the server message. A null response, or 11001 without otherParams, only
 * hides the progress dialog.
 */
package app.partner.fragments;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.selrezo.partner.R;
import com.selrezo.partner.models.OTPResponse;

import app.listeners.BaseActivity;
import app.network.BaseObserver;
import app.network.RetrofitClient;
import app.network.api.ApiService;
import app.partner.util.ApiUrls;
import app.partner.util.AppUtils;
import app.partner.util.PrefsHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class OtpRequestCallback extends BaseObserver {

    public final PhoneNumberFragment phoneFragment;
    public final String phone;

    /**
     * showProgress and disposables go to BaseObserver; phone is kept for the follow-up request and
     * for the next screen's arguments.
     */
    public OtpRequestCallback(PhoneNumberFragment phoneFragment, Context context, boolean showProgress,
                              CompositeDisposable disposables, String phone) {
        super(context, showProgress, disposables);
        this.phoneFragment = phoneFragment;
        this.phone = phone;
    }

    @Override
    public void onSuccess(Object response) {
        OTPResponse otpResponse = (OTPResponse) response;
        // Hidden first on every response so that no branch leaves it showing; the status-check
        // branch shows it again for its own request.
        phoneFragment.hideProgressDialog();
        if (otpResponse != null) {
            if (otpResponse.getStatusCode() == 11001) {
                if (otpResponse.getOtherParams() != null) {
                    OTPResponse.OtherParams otherParams = otpResponse.getOtherParams();
                    if (otherParams.isNoBrokerEmployee()) {

                        String userId = otherParams.getUserId();
                        // The user id is written to prefs under userId before the status request
                        // starts.
                        PrefsHelper.INSTANCE.putString("userId",userId);
                        // UserCheckCallback hides this again in both its success and error paths.
                        phoneFragment.showProgressDialog();
                        String url = ApiUrls.validateUrl;
                        RetrofitClient.createRetrofit()
                                .create(ApiService.class)
                                .fetchPhoneStatus(url,phone)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new UserCheckCallback(phoneFragment,phoneFragment.getContext(),true,
                                        phoneFragment.disposables,phone));
                    } else {
                        Fragment fragment = new OtpFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("phoneNumber", phone);
                        // partnerPhone comes from the default shared preferences and is empty text
                        // when it was never saved.
                        bundle.putString("partnerPhone",
                                PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext())
                                        .getString("partnerPhone",""));
                        // The login path keeps the fragment's current register flag here.
                        bundle.putBoolean("isFromRegister", phoneFragment.isFromRegister);
                        fragment.setArguments(bundle);
                        ((BaseActivity) phoneFragment.getActivity()).addFragment(R.id.container, fragment,
                                OtpFragment.class.getName());
                    }
                }
            } else if (otpResponse.getStatusCode() == 12001 && otpResponse.getOtherParams() != null && otpResponse.getOtherParams().isNewUser()) {
                // Set on the fragment too, so the argument below is true and a later request from
                // this screen sends the verify auth type.
                phoneFragment.isFromRegister = true;
                Fragment fragment = new OtpFragment();
                Bundle bundle = new Bundle();
                bundle.putString("phoneNumber", phone);
                bundle.putString("partnerPhone",
                        PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext())
                                .getString("partnerPhone",""));
                bundle.putBoolean("isFromRegister", phoneFragment.isFromRegister);
                fragment.setArguments(bundle);
                ((BaseActivity) phoneFragment.getActivity()).addFragment(R.id.container, fragment,
                        OtpFragment.class.getName());
            } else {
                // Any other status, including 12001 for a user who is not new or without
                // otherParams, shows the server's message.
                AppUtils.INSTANCE.showRedToast(otpResponse.getMessage());
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        // The dialog is hidden before BaseObserver's own error handling runs.
        phoneFragment.hideProgressDialog();
        super.onError(e);
    }
}
