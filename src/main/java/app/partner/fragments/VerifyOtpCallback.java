/*
 * Receives the parsed OTP validate reply through BaseObserver and routes the verified user by the
 * flags OtpFragment holds.
 */
package app.partner.fragments;

import android.content.Context;

import com.selrezo.partner.models.Response;
import com.selrezo.partner.models.VerifyOTPResponse;

import org.greenrobot.eventbus.EventBus;

import app.network.BaseObserver;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Handles the OTP validate reply. A verified job OTP is posted as status 1002 and closes the
 * screen, a verified registration OTP goes on to the category screen, and a verified login OTP
 * fetches the partner's details. Any other status shows the server message under the OTP box.
 */
public class VerifyOtpCallback extends BaseObserver {

    public final OtpFragment fragment;
    public final String phone;

    public VerifyOtpCallback(OtpFragment fragment, Context context, boolean showProgress,
                             CompositeDisposable disposables, String phone) {
        super(context, showProgress, disposables);
        this.fragment = fragment;
        this.phone = phone;
    }

    @Override
    public void handleResponse(Object o) {
        VerifyOTPResponse response = (VerifyOTPResponse) o;
        // Hidden before anything else, so every outcome, a null reply included, leaves no dialog;
        // a null reply does nothing more.
        fragment.hideProgressDialog();
        if (response != null) {
            if (response.getStatusCode() == 200) {
                // The job flag is checked before the registration flag, so a fragment with both
                // set takes the job path.
                if (fragment.isStartJobFlow) {
                    Response event = new Response();
                    // The event carries only the status code 1002; nothing else is set on it
                    // before posting.
                    event.setStatusCode(1002);
                    EventBus.getDefault().post(event);
                    fragment.getActivity().finish();
                } else if (fragment.isFromRegister) {
                    fragment.openPrimaryBusiness(phone);
                } else {
                    // PartnerLoginCallback hides the dialog when the details arrive.
                    fragment.showProgressDialog();
                    OtpFragment.fetchPartnerDetails(fragment, phone);
                }
            } else {
                fragment.showError(true, response.getMessage());
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // Network and parse failures end here, so the dialog is hidden on that path too.
        fragment.hideProgressDialog();
    }
}
