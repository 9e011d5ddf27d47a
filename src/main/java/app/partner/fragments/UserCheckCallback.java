/*
 * Handles the phone-status response that OtpRequestCallback requests, parsing the raw body as
 * JSON. With sts 1 and data, it stores the rating, and isNewUser chooses between two screens.
 * OtpFragment gets the phone and register flag; SocialSignInFragment gets the phone and the full
 * data object. Another sts shows the server's msg or a generic message. Any parsing or navigation
 * failure hides the dialog, logs and shows the generic message.
 */
package app.partner.fragments;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.selrezo.partner.R;

import org.json.JSONObject;

import app.listeners.BaseActivity;
import app.network.BaseObserver;
import app.partner.util.AppLogger;
import app.partner.util.AppUtils;
import app.partner.util.PrefsHelper;

import io.reactivex.disposables.CompositeDisposable;

import okhttp3.ResponseBody;

public class UserCheckCallback extends BaseObserver {

    public final PhoneNumberFragment phoneFragment;
    public final String phone;

    public UserCheckCallback(PhoneNumberFragment phoneFragment, Context context, boolean showProgress,
                             CompositeDisposable disposables, String phone) {
        super(context, showProgress, disposables);
        this.phoneFragment = phoneFragment;
        this.phone = phone;
    }

    @Override
    public void onError(Throwable e) {
        // BaseObserver's error handling runs before the dialog is hidden.
        super.onError(e);
        phoneFragment.hideProgressDialog();
    }

    @Override
    public void onSuccess(Object response) {

        ResponseBody statusResponse = (ResponseBody) response;
        try {
            phoneFragment.hideProgressDialog();
            if (statusResponse != null) {
                // The body can be read only once, so its text is parsed straight into one
                // JSONObject.
                JSONObject jObject = new JSONObject(statusResponse.string());
                int statusCode = jObject.optInt("sts");
                if (statusCode == 1) {
                    if (jObject.has("data")) {
                        JSONObject data = jObject.getJSONObject("data");
                        // getString throws when isNewUser is missing, which lands in the catch.
                        // parseBoolean gives true only for "true" in any letter case, so any other
                        // text counts as an existing user.
                        boolean isNewUser = Boolean.parseBoolean(data.getString("isNewUser"));
                        // optDouble gives NaN when rating is missing or not a number, and that is
                        // then stored as the text NaN.
                        Double rating = data.optDouble("rating");
                        if(rating != null){
                            String partnerRating = rating.toString();
                            if(partnerRating != null)
                                PrefsHelper.INSTANCE.putString("PREF_KEY_RATING",partnerRating);
                        }
                        if (isNewUser) {
                            Fragment fragment = new OtpFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("phoneNumber", phone);
                            bundle.putString("partnerPhone",
                                    PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext())
                                            .getString("partnerPhone",""));
                            bundle.putBoolean("isFromRegister", phoneFragment.isFromRegister);
                            fragment.setArguments(bundle);

                            ((BaseActivity) phoneFragment.getActivity()).addFragment(R.id.container,
                                    fragment,
                                    fragment.getClass().getName());
                        }
                        else{

                            Bundle bundle = new Bundle();
                            bundle.putString("userPhone",phone);
                            bundle.putString("partnerPhone",
                                    PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext())
                                            .getString("partnerPhone",""));
                            // The whole data object goes to the next screen as JSON text under
                            // userDetails.
                            bundle.putString("userDetails",data.toString());
                            Fragment fragment = new SocialSignInFragment();
                            fragment.setArguments(bundle);
                            ((BaseActivity) phoneFragment.getActivity()).addFragment(R.id.container,
                                    fragment, SocialSignInFragment.class.getName());
                        }
                    }
                } else {
                    String msg = jObject.optString("msg", phoneFragment.getString(R.string.something_went_wrong));
                    AppUtils.INSTANCE.showRedToast(msg);
                }
            }
        } catch (Exception e) {
            // Reached when the body is not valid JSON, isNewUser is missing or the activity is not
            // a BaseActivity.
            phoneFragment.hideProgressDialog();
            AppLogger.logException(e);
            AppUtils.INSTANCE.showRedToast(phoneFragment.getString(R.string.something_went_wrong));
        }
    }
}
