/*
 * Network observer that fills the OTP screen with fare details. It reads the DISTANCE and DURATION
 * entries under data.splitMap from the response body. It formats their base quantities and
 * extra-quantity prices into the fragment's sub-heading. It shows the additional-info layout only
 * when the submit button reads "Start the Job". If any key is missing or the body fails to parse,
 * the exception is printed and the views stay as they were.
 */
package app.partner.fragments;

import android.content.Context;
import android.view.View;

import com.selrezo.partner.R;

import app.network.BaseObserver;

import io.reactivex.disposables.CompositeDisposable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class FareDetailsObserver extends BaseObserver {
    public final OtpFragment fragment;

    public FareDetailsObserver(OtpFragment otpFragment, Context context, boolean show,
                               CompositeDisposable disposables) {
        super(context, show, disposables);
        this.fragment = otpFragment;
    }

    @Override
    public void handleResponse(Object responseObject) {
        ResponseBody resp = (ResponseBody) responseObject;
        try {
            String json = resp.string();
            JSONObject respJson = new JSONObject(json);
            JSONObject distance = respJson.getJSONObject("data").getJSONObject("splitMap").getJSONObject("DISTANCE");
            JSONObject duration = respJson.getJSONObject("data").getJSONObject("splitMap").getJSONObject("DURATION");
            double baseDistance = distance.getDouble("baseQuantity");
            double baseDuration = duration.getDouble("baseQuantity");
            double extraDistancePrice = distance.getDouble("extraQuantityPrice");
            double extraDurationPrice = duration.getDouble("extraQuantityPrice");
            // The arguments go in this order: distance base, duration base, duration extra price,
            // then distance extra price. The placeholders in otp_details_string are filled in that
            // order.
            String details = String.format(fragment.getString(R.string.otp_details_string), baseDistance, baseDuration,
                    extraDurationPrice, extraDistancePrice);
            // OtpFragment sets this label from the otpBtnName argument. Only this exact text
            // reveals the layout, while the details text is set in every case.
            if (fragment.submitButton.getText().equals("Start the Job")) {
                fragment.additionalInfoLayout.setVisibility(View.VISIBLE);
            }
            fragment.subHeading.setText(details);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors are dropped here without calling the base handler, so a failed request leaves the
     * sub-heading unchanged.
     */
    @Override
    public void onError(Throwable e) {

    }
}
