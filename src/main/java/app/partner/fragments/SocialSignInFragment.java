/*
 * Confirms a partner's identity with Google sign-in after the partner details arrive as a JSON
 * string argument named userDetails. onViewCreated parses that argument and builds a sign-in
 * client that also requests the email. The button starts the sign-in intent with RC_SIGN_IN, and
 * onActivityResult then accepts the account only if its email contains the required domain text
 * and equals the registered email. On acceptance the details go into PrefsHelper and MainActivity
 * starts in place of this activity; otherwise the client signs out and the fragment is popped.
 * saveUserDetails is static and can be called without an instance.
 */
package app.partner.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.selrezo.partner.R;
import com.selrezo.partner.activities.MainActivity;

import app.listeners.BaseActivity;
import app.partner.util.AppLogger;
import app.partner.util.AppUtils;
import app.partner.util.PrefsHelper;

import io.reactivex.disposables.CompositeDisposable;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialSignInFragment extends BaseFragment implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    public TextView signInButton;
    /**
     * This stays null when there are no arguments or parsing fails; onActivityResult then throws
     * at userDetails.getString, and its catch only logs, so sign-in stops without a message.
     */
    public JSONObject userDetails;

    /**
     * The same code is checked in onActivityResult to pick out the sign-in result from other
     * activity results.
     */
    private static final int RC_SIGN_IN = 7;
    public GoogleSignInClient signInClient;
    public CompositeDisposable disposables = new CompositeDisposable();


    /**
     * The empty body means connection failures are ignored here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_social_sign_in, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        signInButton = view.findViewById(R.id.btn_google_sign_in);
        // The listener is set before the arguments are parsed, so the button works even when
        // parsing fails.
        signInButton.setOnClickListener(this);

        try {
            if (getArguments() != null) {
                // Any failure, such as a missing key or malformed JSON, is caught below and only
                // logged.
                userDetails = new JSONObject(getArguments().getString("userDetails"));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }


        // Builds the sign-in options from the default options with one extra scope.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();

        // Creates the sign-in client for these options.
        signInClient = GoogleSignIn.getClient(getActivity(), gso);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logVerbose("onActivityResult:requestCode - " + requestCode);
        // Results with any other request code go only to the superclass.
        if (requestCode == RC_SIGN_IN) {
            // Builds the sign-in result from the returned intent.
            GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            try {
                if (googleSignInResult.getStatus().isSuccess()){
                    // Sign-in succeeded
                    GoogleSignInAccount account = googleSignInResult.getSignInAccount();
                    // A successful status with no account returns quietly, without a toast or a
                    // sign-out.
                    if (account == null){
                        return;
                    }
                    String displayName = account.getDisplayName();
                    String email = account.getEmail();

                    AppLogger.logVerbose("handleSignInResult: Signed In Successfully with mail Id = " + email);
                    // If the registered details lack userEmail, getString throws here, before any
                    // check, and the catch below ends the step.
                    AppLogger.logVerbose("handleSignInResult: Registered mail Id = " + userDetails.getString("userEmail"));

                    if(email != null && email.contains("acme.example")){

                        // The comparison is exact and case-sensitive, so the same address in
                        // different letter case counts as a mismatch.
                        if(!email.equals(userDetails.getString("userEmail"))) {
                            AppUtils.INSTANCE.showRedToast("Login with your correct phone number");
                            signOut(true);
                        }
                        else {
                            // These three values are written before saveUserDetails, so if it
                            // throws on a missing key they stay stored while MainActivity is not
                            // started.
                            PrefsHelper.INSTANCE.putString("login_email", email);
                            PrefsHelper.INSTANCE.putString("login_name", displayName);
                            PrefsHelper.INSTANCE.putBoolean("is_google_logged_in", Boolean.TRUE);
                            saveUserDetails(userDetails);

                            AppLogger.logDebug("onResponse: isLegalService: "+ AppUtils.INSTANCE.hasLegalService());
                            startActivity(new Intent(getActivity(), MainActivity.class));
                            // Finishing the host activity removes the sign-in screen from the back
                            // stack once MainActivity is open.
                            getActivity().finish();
                        }
                    }
                    else {
                        AppUtils.INSTANCE.showRedToast("Please login with your acme Id");
                        signOut(true);
                    }
                } else {
                    // A failed or cancelled sign-in only logs its status, and the user stays on
                    // this screen.
                    AppLogger.logVerbose("handleSignInResult: " + googleSignInResult.getStatus());
                }
            }
            catch (Exception e) {
                AppLogger.logException(e);
            }
        }

    }

    /**
     * Saves the partner's details, as the sign-in and the OTP login both receive them.
     */
    public static void saveUserDetails(JSONObject userDetails) throws JSONException {
        // id, userName, userEmail and userPhone are required: getString throws JSONException if
        // one is missing, and values written before it stay stored.
        PrefsHelper.INSTANCE.putString("partnerId", userDetails.getString("id"));
        PrefsHelper.INSTANCE.putString("userFullName", userDetails.getString("userName"));
        PrefsHelper.INSTANCE.putString("userEmail", userDetails.getString("userEmail"));
        PrefsHelper.INSTANCE.putString("userPhone", userDetails.getString("userPhone"));



        // Missing flags are stored as false, and the incoming key isMyLeadsTabVisible is saved
        // under myLeadsTabVisible.
        PrefsHelper.INSTANCE.putBoolean("isSupervisor", userDetails.optBoolean("isSupervisor", false));
        PrefsHelper.INSTANCE.putBoolean("myLeadsTabVisible", userDetails.optBoolean("isMyLeadsTabVisible", false));

        // optString gives an empty string when companyId is missing, so the stored value is never
        // null.
        PrefsHelper.INSTANCE.putString("companyId", userDetails.optString("companyId"));

        // If services is absent, nothing is written, so any services value stored earlier is kept.
        if (userDetails.has("services")) {
            PrefsHelper.INSTANCE.putString("services", userDetails.getJSONArray("services").toString());
        }
    }

    /**
     * Sign-out is asynchronous. The fragment is popped only after the task completes and only when
     * isFinished is true, and this happens whether sign-out succeeded or failed.
     */
    public final void signOut(boolean isFinished) {
        Task<Void> signOutTask = signInClient.signOut();
        OnCompleteListener<Void> listener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (isFinished) {
                    ((BaseActivity)(getActivity())).popFragment();
                }
            }
        };
        // Registers the completion listener on the main-thread executor.
        signOutTask.addOnCompleteListener(listener);
    }

    @Override
    public void onClick(View v) {
        // The button is the only view this listener is attached to, so the switch handles that one
        // id.
        switch (v.getId()) {

            case R.id.btn_google_sign_in: {
                // Picks the sign-in intent that fits the client's sign-in implementation.
                Intent signInIntent = signInClient.getSignInIntent();
                // The chosen account comes back through onActivityResult under RC_SIGN_IN.
                startActivityForResult(signInIntent, RC_SIGN_IN);
                break;
            }


        }
    }
}
