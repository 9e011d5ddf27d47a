/*
 * Phone-number entry screen used for both login and registration. onCreateView binds the views and
 * switches the button and title texts when the arguments hold isFromRegister. It then attaches the
 * back, text-change and login listeners. The login listener and the OTP callbacks read
 * isFromRegister and share disposables, which are cleared when the view is destroyed.
 */
package app.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selrezo.partner.R;

import app.partner.util.AppLogger;

import io.reactivex.disposables.CompositeDisposable;

public class PhoneNumberFragment extends BaseFragment {

    public View rootView;
    public ImageView backButton;
    public MaterialButton loginButton;
    public TextView titleView;
    public TextInputEditText phoneInput;
    public TextInputLayout phoneLayout;

    /**
     * Read at click time by LoginButtonListener and the callbacks; OtpRequestCallback sets it true
     * after a 12001 response for a new user.
     */
    public boolean isFromRegister;
    public CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_enter_phone_number, container, false);
        // The three setup blocks are separate, so a failure in one is logged while the others
        // still run.
        try {
            backButton = rootView.findViewById(R.id.iv_login_back);
            loginButton = rootView.findViewById(R.id.btn_login);
            phoneLayout = rootView.findViewById(R.id.til_login_phone);
            phoneInput = rootView.findViewById(R.id.et_login_phonenumber);
            titleView = rootView.findViewById(R.id.tv_pl_login);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        try {
            // The assignment inside the condition sets the flag from key presence alone; with no
            // arguments it keeps its default of false.
            if (getArguments() != null && (isFromRegister = getArguments().containsKey("isFromRegister"))) {
                loginButton.setText(getString(R.string.get_otp_verified));
                titleView.setText(getString(R.string.pl_register));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        try {
            backButton.setOnClickListener(new MenuClickListener2(this));
            phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
            loginButton.setOnClickListener(new LoginButtonListener(this, loginButton));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }
}
