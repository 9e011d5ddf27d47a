/*
 * Reads the raw JSON body of the partner status call that OtpFragment starts after a login OTP is
 * verified. The reply decides between registration and the main screen, and the rating it carries
 * is saved on both. Both the reply path and the error path hide the progress dialog that
 * VerifyOtpCallback showed.
 */
package app.partner.fragments;

import android.content.Context;
import android.content.Intent;

import com.selrezo.partner.R;
import com.selrezo.partner.activities.MainActivity;

import org.json.JSONObject;

import app.network.BaseObserver;
import app.partner.util.AppLogger;
import app.partner.util.AppUtils;
import app.partner.util.PrefsHelper;

import io.reactivex.disposables.CompositeDisposable;

import okhttp3.ResponseBody;

/**
 * Handles the phone status reply after a verified login OTP. New users go on to registration, and
 * existing partners have their details saved and land on MainActivity.
 */
public class PartnerLoginCallback extends BaseObserver {

    public final OtpFragment fragment;
    public final String phone;

    public PartnerLoginCallback(OtpFragment fragment, Context context, boolean showProgress,
                                CompositeDisposable disposables, String phone) {
        super(context, showProgress, disposables);
        this.fragment = fragment;
        this.phone = phone;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        fragment.hideProgressDialog();
    }

    @Override
    public void handleResponse(Object response) {
        ResponseBody statusResponse = (ResponseBody) response;
        try {
            fragment.hideProgressDialog();
            if (statusResponse != null) {
                // The body can be read only once, so it is turned into a string a single time
                // here.
                JSONObject jObject = new JSONObject(statusResponse.string());
                // A missing sts reads as 0 and takes the else branch, showing msg or the generic
                // text.
                if (jObject.optInt("sts") == 1) {
                    // With sts 1 but no data nothing more happens: the dialog is already hidden
                    // and no screen opens.
                    if (jObject.has("data")) {
                        JSONObject data = jObject.getJSONObject("data");
                        // getString throws when isNewUser is absent, which ends in the catch and
                        // its toast; only "true" in any letter case counts as new.
                        boolean isNewUser = Boolean.parseBoolean(data.getString("isNewUser"));
                        // optDouble gives NaN when rating is missing, so "NaN" is what gets
                        // stored.
                        PrefsHelper.INSTANCE.putString("PREF_KEY_RATING", Double.toString(data.optDouble("rating")));
                        if (isNewUser) {
                            fragment.openPrimaryBusiness(phone);
                        } else {
                            // The same details the Google sign-in screen saves, plus the phone
                            // that was verified, which the job OTP screen sends as partnerPhone.
                            PrefsHelper.INSTANCE.putString("partnerPhone", phone);
                            SocialSignInFragment.saveUserDetails(data);
                            fragment.startActivity(new Intent(fragment.getActivity(), MainActivity.class));
                            // The OTP screen's activity is finished so Back from MainActivity does
                            // not return to login.
                            fragment.getActivity().finish();
                        }
                    }
                } else {
                    AppUtils.INSTANCE.showRedToast(jObject.optString("msg", fragment.getString(R.string.something_went_wrong)));
                }
            }
        } catch (Exception e) {
            fragment.hideProgressDialog();
            AppLogger.logException(e);
            AppUtils.INSTANCE.showRedToast(fragment.getString(R.string.something_went_wrong));
        }
    }
}
