/*
 * Fragment for entering and verifying a one-time code, used both for login or registration and for
 * the start/end-job flow that the openOTPScreen argument turns on. onCreateView reads the
 * arguments into the phone, job-action and analytics fields, then wires the back, resend and
 * submit controls. It also registers with EventBus, so a code that arrives by SMS fills the view
 * and calls verifyOtp. In the job flow, CountdownTimerService broadcasts the remaining seconds,
 * and countdownReceiver shows them on the resend label between onResume and onPause. Every request
 * here adds its observer to the shared disposables container, which is cleared in onDestroyView.
 */
package app.partner.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.mukesh.OtpView;
import com.selrezo.partner.R;
import com.selrezo.partner.app.AppController;
import com.selrezo.partner.models.OTPResponse;
import com.selrezo.partner.models.Response;
import com.selrezo.partner.receivers.MySMSBroadcastReceiver;
import com.selrezo.partner.services.CountdownTimerService;

import app.listeners.BaseActivity;
import app.network.BaseObserver;
import app.network.RetrofitClient;
import app.network.api.ApiService;
import app.partner.util.ApiUrls;
import app.partner.util.AppLogger;
import app.partner.util.AppUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtpFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = OtpFragment.class.getName();
    public View rootView;

    public OtpView otpView;
    public TextView sentToText;
    public MaterialButton submitButton;
    public ImageView backButton;
    public TextView resendText;
    public TextView errorText;

    public String phoneNumber;
    public String partnerPhone;
    /**
     * Chooses jobAction: "verify" when true, "login" otherwise.
     */
    public boolean isFromRegister;

    /**
     * Both are sent with sendOtp and verifyOtp. onCreateView sets them for login, and the job flow
     * overwrites them with start or end values before each request.
     */
    public String jobAction = "";
    public String analyticsEvent = "";
    public boolean startJob = false;

    /**
     * Optional job arguments that stay null when absent. They are sent with sendOtp and built into
     * tracking event names, where a null appears as the text "null".
     */
    public String leadType = null;
    public String serviceType = null;
    public String partnerName;
    public boolean isStartJobFlow;


    /**
     * Filled in by FareDetailsObserver.
     */
    public TextView subHeading;
    public LinearLayout additionalInfoLayout;

    public CompositeDisposable disposables = new CompositeDisposable();

    public final void sendOtp(String phoneNumber) {
        // Stays null outside the job flow or when serviceType is empty. Otherwise it is true only
        // for exactly "Inspection".
        Boolean isInspection = null;

        if (isStartJobFlow) {
            jobAction = startJob ? "start_job" : "end_job";
            analyticsEvent = startJob ? "HS_PARTNER_START_JOB" : "HS_PARTNER_END_JOB";
            if (!TextUtils.isEmpty(serviceType)) {
                isInspection = serviceType.equals("Inspection");
            }
        }
        showProgressDialog();
        RetrofitClient.createRetrofit().create(ApiService.class)
                .sendOtp(phoneNumber, jobAction, analyticsEvent, leadType, isInspection, partnerPhone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver(getContext(), true, disposables) {
                    @Override
                    public void handleResponse(Object responseObject) {
                        Response resp = (OTPResponse) responseObject;
                        hideProgressDialog();
                        // Any status other than 11001 shows the response message as a red toast. A
                        // null response shows nothing.
                        if (resp != null && resp.getStatusCode() != 11001)
                            AppUtils.getInstance().showRedToast(resp.getMessage());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideProgressDialog();
                    }
                });
    }

    public final void verifyOtp() {

        String otpValue = otpView.getText().toString();

        if (otpValue.isEmpty()) {
            showError(true, getString(R.string.please_enter_otp));
        } else if (otpView.getText().toString().length() < otpView.getItemCount()) {
            showError(true, getString(R.string.please_enter_complete_otp));
        } else {
            ((BaseActivity) getActivity()).hideKeyboard();

            if (isStartJobFlow) {
                // Stopping the countdown service when the code is submitted ends the resend timer
                // and its broadcasts.
                requireActivity().stopService(new Intent(requireActivity(), CountdownTimerService.class));
                jobAction = startJob ? "start_job" : "end_job";
                analyticsEvent = startJob ? "HS_PARTNER_START_JOB" : "HS_PARTNER_END_JOB";
            }
            showProgressDialog();
            RetrofitClient.createRetrofit().create(ApiService.class)
                    .verifyOtp(phoneNumber, otpValue, jobAction, analyticsEvent)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new VerifyOtpCallback(this, getContext(), true, disposables, phoneNumber));

        }
    }

    /**
     * Static, so callers pass the fragment. The phone's status from VALIDATE_URL goes to
     * PartnerLoginCallback, which joins the fragment's disposables.
     */
    public static void fetchPartnerDetails(OtpFragment fragment, String phone) {

        RetrofitClient.createRetrofit().create(ApiService.class)
                .fetchPhoneStatus(ApiUrls.VALIDATE_URL, phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new PartnerLoginCallback(fragment, fragment.getContext(), true, fragment.disposables, phone));

    }

    /**
     * Opens registration's category screen for the verified phone.
     */
    public void openPrimaryBusiness(String phone) {
        PrimaryBusinessFragment primaryBusinessFragment = new PrimaryBusinessFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phone);
        primaryBusinessFragment.setArguments(bundle);
        ((BaseActivity) getActivity()).addFragment(R.id.container,
                primaryBusinessFragment, PrimaryBusinessFragment.class.getName());
    }

    /**
     * The OTP underline turns red with the message, and hiding the message restores the
     * half-transparent black line.
     */
    public final void showError(boolean show, String error) {
        if (show) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(error);
            otpView.setLineColor(getResources().getColor(R.color.red));
        } else {
            errorText.setVisibility(View.GONE);
            otpView.setLineColor(getResources().getColor(R.color.black_50alpha));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            if (isStartJobFlow) AppUtils.getInstance().trackHsEvent("ClickBackStartOTP-" + leadType + "-" + serviceType);
            ((BaseActivity) getActivity()).onBackPressed();
        } else if (v == resendText) {
            // In the job flow, resend only restarts the countdown service, and countdownReceiver
            // sends the code when the remaining count reaches 59. Outside the flow the code is
            // sent at once.
            if (isStartJobFlow) {
                AppUtils.getInstance().trackHsEvent("ResendStartOTP-" + leadType + "-" + serviceType);
                requireActivity().startService(new Intent(requireActivity(), CountdownTimerService.class));
            } else sendOtp(phoneNumber);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_enter_otp, container, false);

        try {
            otpView = rootView.findViewById(R.id.otpView);
            sentToText = rootView.findViewById(R.id.tv_otp_sentto);
            submitButton = rootView.findViewById(R.id.btn_otp_submit);
            backButton = rootView.findViewById(R.id.iv_otp_back);
            resendText = rootView.findViewById(R.id.tv_otp_resend);
            errorText = rootView.findViewById(R.id.tv_otp_error);
            subHeading = rootView.findViewById(R.id.subHeading);
            additionalInfoLayout = rootView.findViewById(R.id.additionalInfo);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        try {
            if (getArguments() != null) {
                phoneNumber = getArguments().getString("phoneNumber");
                partnerPhone = getArguments().getString("partnerPhone");
                isFromRegister = getArguments().getBoolean("isFromRegister");
                // Set before the job-flow branch, which can replace it later.
                jobAction = isFromRegister ? "verify" : "login";
                analyticsEvent = "HS_PARTNER_LOGIN";
                // Only the presence of this key matters, not its value.
                if (getArguments().containsKey("openOTPScreen")) {
                    isStartJobFlow = true;
                    partnerName = getArguments().getString("name");
                    String otpBtnName = getArguments().getString("otpBtnName");
                    submitButton.setText(otpBtnName);
                    if (getArguments().containsKey("leadType")) leadType = getArguments().getString("leadType");
                    if (getArguments().containsKey("serviceType")) serviceType = getArguments().getString("serviceType");
                    if (getArguments().containsKey("startJob")) startJob = getArguments().getBoolean("startJob", false);
                    // Starts the countdown as soon as the job-flow screen opens.
                    requireActivity().startService(new Intent(requireActivity(), CountdownTimerService.class));
                    AppUtils.setHighlightedText(sentToText, partnerName);
                } else {
                    AppUtils.setHighlightedText(sentToText, phoneNumber);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            backButton.setOnClickListener(this);
            resendText.setOnClickListener(this);

            // The submit button goes through the debounced listener, not this fragment's onClick.
            submitButton.setOnClickListener(new OtpSubmitClickListener(this, submitButton));

            otpView.addTextChangedListener(new OtpTextWatcher(this));
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // Paired with the unregister in onDestroyView, and lets onMessageEvent receive SMS codes.
        EventBus.getDefault().register(this);

        // Starts listening for an incoming SMS for this screen's activity.
        MySMSBroadcastReceiver.startSMSListener(getActivity());
        if (AppController.deviceId != null && AppController.sessionToken != null) {
            // Fare details are requested only when both AppController values are set and deviceId
            // equals "MOVERS_ONLY".
            if (AppController.deviceId.equals("MOVERS_ONLY")) {
                RetrofitClient.createRetrofit().create(ApiService.class)
                        .getLeadDetails(ApiUrls.SPLIT_LINE_ITEM_URL, AppController.sessionToken)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new FareDetailsObserver(this, getActivity(), true, disposables));
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        // From Android 13 the receiver says it is not exported; apps targeting 14 must say so.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(countdownReceiver, new IntentFilter("com.selrezo.partner.services.countdown_br"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireActivity().registerReceiver(countdownReceiver, new IntentFilter("com.selrezo.partner.services.countdown_br"));
        }
        AppLogger.debug("Registered broadcast receiver");
    }

    @Override
    public void onPause() {
        super.onPause();
        requireActivity().unregisterReceiver(countdownReceiver);
        AppLogger.debug("Unregistered broadcast receiver");
    }

    /**
     * Registered only between onResume and onPause, so it updates the label only while the screen
     * is in front.
     */
    public BroadcastReceiver countdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                int countdown = intent.getIntExtra("countdown", -1);
                AppLogger.debug("Countdown seconds remaining: " + countdown);
                // -1 is the fallback when the "countdown" extra is absent, and it resets the
                // label.
                if (countdown == -1) {
                    resendText.setText("Resend OTP");
                } else {
                    // One is added before display. Examples: countdown 8 gives time 9, shown as
                    // "00:09". Countdown 25 gives "00:26".
                    int time = countdown + 1;
                    if (time == 60) {
                        // Countdown 59 gives time 60, which sends a fresh OTP instead of updating
                        // the label.
                        sendOtp(phoneNumber);
                    } else if (Long.toString(time).length() == 1) {
                        resendText.setText("Resend OTP in 00:0" + time);
                    } else {
                        resendText.setText("Resend OTP in 00:" + time);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Cancels the requests in flight; the container stays usable for a recreated view.
        disposables.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Response event) {
        // Status 1001 carries the code in its message. Setting the text and calling verifyOtp
        // submits it without a tap.
        if (event != null && event.getStatusCode() == 1001) {
            String otpValue = event.getMessage();
            AppLogger.debug("Inside OTP recieved event");
            otpView.setText(otpValue);
            verifyOtp();
        }
    }

}
