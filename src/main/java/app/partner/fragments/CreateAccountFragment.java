/*
 * Collects a full name, an email and a city, and submits them with the phone number and services
 * passed in the arguments. Submission goes through registerAccount, and CreateAccountObserver
 * handles the result. Cities come from the "citiesMap" argument, or from a built-in map when it is
 * empty. They are split into two lists sorted so that one spinner position names one key. Each
 * setup stage in onCreateView has its own try block, so a failure is logged and the later stages
 * still run. Typing into a field clears its error, and pending requests are disposed with the
 * view.
 */
package app.partner.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import app.listeners.BaseActivity;
import app.network.RetrofitClient;
import app.network.api.ApiService;
import app.partner.util.AppLogger;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.selrezo.partner.R;
import com.selrezo.partner.hybridWebView.CommonWebView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CreateAccountFragment extends BaseFragment implements View.OnClickListener, TextWatcher {
    public static final String TAG = CreateAccountFragment.class.getName();
    public ImageView backButton;
    public TextInputLayout fullNameLayout, emailLayout;
    public TextInputEditText fullNameInput, emailInput;
    public TextView termsText;
    public MaterialButton createButton;
    public View rootView;
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Both are read from the arguments and sent to registerAccount unchanged.
     */
    public String phoneNumber, services;
    /**
     * Parallel to cityKeys: index i holds the display name of the city whose key is cityKeys[i].
     * Both lists stay empty when there are no arguments.
     */
    public List<String> cityNames = new ArrayList<String>();
    public List<String> cityKeys = new ArrayList<String>();
    public AppCompatSpinner citySpinner;

    public CreateAccountFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_account, container, false);
        try {
            backButton = rootView.findViewById(R.id.iv_create_back);
            createButton = rootView.findViewById(R.id.btn_create_account);
            termsText = rootView.findViewById(R.id.tv_create_tnc);
            fullNameLayout = rootView.findViewById(R.id.til_create_fullname);
            emailLayout = rootView.findViewById(R.id.til_create_email);
            citySpinner = rootView.findViewById(R.id.sp_cities);

            fullNameInput = rootView.findViewById(R.id.et_create_fullname);
            emailInput = rootView.findViewById(R.id.et_create_email);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        try {
            if (getArguments() != null) {
                phoneNumber = getArguments().getString("phoneNumber");
                services = getArguments().getString("services");
                // The "" default lets one isEmpty check cover both a missing and an empty
                // argument.
                String citiesMapStr = getArguments().getString("citiesMap", "");
                AppLogger.logDebug("servicesCategoriesList citiesMapStr:" + citiesMapStr);
                if (TextUtils.isEmpty(citiesMapStr)) {
                    citiesMapStr = "{\"CHENNAI\":\"Chennai\",\"MUMBAI\":\"Mumbai\",\"HYDERABAD\":\"Hyderabad\",\"GHAZIABAD\":\"Ghaziabad\",\"BANGALORE\":\"Bangalore\",\"DELHI\":\"Delhi\",\"GREATER_NOIDA\":\"Greater Noida\",\"FARIDABAD\":\"Faridabad\",\"GURGAON\":\"Gurgaon\",\"PUNE\":\"Pune\",\"NOIDA\":\"Noida\"}";
                }

                // Parsed into a HashMap, whose iteration order is unspecified. The sorts below are
                // what give both lists a stable, matching order.
                HashMap<String, String> citiesMap = new Gson().fromJson(citiesMapStr, HashMap.class);
                cityKeys = new ArrayList<>(citiesMap.keySet());
                cityNames = new ArrayList<>(citiesMap.values());

                // Keys are sorted by their display names, so position i of both lists is one city.
                Collections.sort(cityKeys, (a, b) -> citiesMap.get(a).compareTo(citiesMap.get(b)));
                // Sorting the names with the same String comparison used for the keys keeps the
                // lists aligned. For example, {"NOIDA":"Noida","DELHI":"Delhi"} gives keys [DELHI,
                // NOIDA] and names [Delhi, Noida].
                Collections.sort(cityNames);
                AppLogger.logDebug("servicesCategoriesList sorted cityNameEnumList" + cityKeys);
                AppLogger.logDebug("servicesCategoriesList sorted cityNameList" + cityNames);
            }
            // This call sits in the same try as the city parsing. An exception there skips it and
            // leaves the terms text unset.
            setupTermsText();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        try {
            // The spinner shows cityNames, so a selected position indexes cityKeys directly in
            // onClick.
            ArrayAdapter adapter = new ArrayAdapter(getActivity(),
                    android.R.layout.simple_spinner_item, cityNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            citySpinner.setAdapter(adapter);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

        try {
            backButton.setOnClickListener(this);
            createButton.setOnClickListener(this);

            fullNameInput.addTextChangedListener(this);
            emailInput.addTextChangedListener(this);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return rootView;
    }

    /**
     * Builds one spannable sentence that ends in two tappable phrases, each opening CommonWebView
     * with its own "webUrl" extra. Each span is set right after its phrase is appended, so
     * sb.length() minus the phrase length is where that phrase starts. The 35-character prefix
     * puts "Terms and Conditions" at 35 to 55. After " and ", "Privacy policy" covers 60 to 74.
     */
    public final void setupTermsText() {
        try {
            String text = "By signing up, you agree to Acme’s ";
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            String tnc = "Terms and Conditions";
            sb.append(tnc);
            ClickableSpan tnCClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        // Redraws the tapped view so its look refreshes after the tap.
                        widget.invalidate();
                        Intent intent = new Intent(getActivity(), CommonWebView.class);
                        intent.putExtra("webUrl", "https://www.acme.example/terms-and-condition?headerFalse=true");
                        startActivity(intent);
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Keeps the link styling from super but removes the underline.
                    ds.setUnderlineText(false);
                }
            };
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the clickable range.
            sb.setSpan(tnCClick, sb.length() - tnc.length(), sb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            String mid = " and ";
            sb.append(mid);

            String privacyStr = "Privacy policy";
            sb.append(privacyStr);
            ClickableSpan privacyClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        widget.invalidate();
                        Intent intent = new Intent(getActivity(), CommonWebView.class);
                        intent.putExtra("webUrl", "https://www.acme.example/privacy?headerFalse=true");
                        startActivity(intent);
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };
            sb.setSpan(privacyClick, sb.length() - privacyStr.length(), sb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Without LinkMovementMethod the TextView does not pass taps to its ClickableSpans.
            termsText.setMovementMethod(LinkMovementMethod.getInstance());
            termsText.setText(sb, TextView.BufferType.SPANNABLE);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * The create button runs the checks in order: name present, email present, email well formed.
     * Only the first failure is shown, with focus moved to that field. The request is sent only
     * when all three checks pass. The back button pops the current fragment.
     */
    @Override
    public void onClick(View v) {
        if (v == createButton) {
            String fullName = fullNameInput.getText().toString().trim();
            String email = emailInput.getText().toString().trim();
            int pos = citySpinner.getSelectedItemPosition();
            // The city key is read before validation, by mapping the spinner position onto the
            // sorted key list.
            String city = cityKeys.get(pos);

            if (fullName.isEmpty()) {
                fullNameInput.requestFocus();
                fullNameLayout.setErrorEnabled(true);
                fullNameLayout.setError(getString(R.string.please_enter_fullname));
            } else if (email.isEmpty()) {
                emailInput.requestFocus();
                emailLayout.setErrorEnabled(true);
                emailLayout.setError(getString(R.string.please_enter_email));
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailInput.requestFocus();
                emailLayout.setErrorEnabled(true);
                emailLayout.setError(getString(R.string.please_enter_valid_email));
            } else {
                // The progress dialog is hidden by CreateAccountObserver on both success and
                // error.
                showProgressDialog();

                RetrofitClient.createRetrofit().create(ApiService.class)
                        .registerAccount(fullName, email, services, phoneNumber, city)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CreateAccountObserver(this, getContext(), true, disposables));

                // Assumes the host activity is a BaseActivity.
                BaseActivity activity = (BaseActivity) getActivity();
                activity.hideKeyboard();
            }
        } else if (v == backButton) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.popFragment();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // One watcher serves both fields. It tells them apart by comparing the changed text's hash
        // with each field's current text, checking email first. A match turns that field's error
        // off.
        boolean isEmail = emailInput.getText().hashCode() == s.hashCode();
        if (isEmail) {
            emailLayout.setErrorEnabled(false);
        } else {
            boolean isFullname = fullNameInput.getText().hashCode() == s.hashCode();
            if (isFullname) {
                fullNameLayout.setErrorEnabled(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes pending requests so no result reaches a destroyed view. Unlike
        // dispose(), it leaves the container usable if the view is created again.
        disposables.clear();
    }
}
