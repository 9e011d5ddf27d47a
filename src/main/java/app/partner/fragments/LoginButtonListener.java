/*
 * Handles debounced clicks on PhoneNumberFragment's login button. A trimmed 10-character number
 * triggers an OTP request whose result goes to OtpRequestCallback; any other length shows an error
 * on the phone field.
 */
package app.partner.fragments;

import android.view.View;

import app.listeners.BaseActivity;
import app.network.RetrofitClient;
import app.network.api.ApiService;
import app.partner.util.DebounceClickListener;

import com.selrezo.partner.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginButtonListener extends DebounceClickListener {
    public final PhoneNumberFragment phoneFragment;

    public LoginButtonListener(PhoneNumberFragment phoneFragment, View view) {
        this.phoneFragment = phoneFragment;
    }

    @Override
    public void onDebouncedClick(View view) {
        if (view == phoneFragment.loginButton) {
            String phone = phoneFragment.phoneInput.getText().toString().trim();
            // Only the length is checked: " 0123456789 " passes after trimming, while nine
            // characters fail.
            if (phone.length() == 10) {
                ((BaseActivity) phoneFragment.getActivity()).hideKeyboard();
                // The fragment's register flag, read at click time, picks the auth type sent with
                // the OTP request.
                String authType = phoneFragment.isFromRegister ? "verify" : "login";
                // OtpRequestCallback hides this dialog in both its success and error paths.
                phoneFragment.showProgressDialog();
                RetrofitClient.createRetrofit()
                        .create(ApiService.class)
                        .sendOtp(phone, authType, "HS_PARTNER_LOGIN",
                                null,null,"")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new OtpRequestCallback(phoneFragment, phoneFragment.getContext(), true, phoneFragment.disposables, phone));
            }
            else {
                phoneFragment.phoneLayout.setErrorEnabled(true);
                phoneFragment.phoneLayout.setError(phoneFragment.getString(R.string.enter_valid_phone_number));
            }
        }
    }
}
