package app.partner.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.selrezo.partner.R;
import com.selrezo.partner.activities.MainActivity;

import app.listeners.BaseActivity;
import app.partner.util.AppLogger;
import app.partner.util.AppUtils;
import app.partner.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Runs Google sign-in, then accepts the user only when the signed-in email equals the registered
 * email passed in the "userDetails" argument.
 */
public class SocialSignInFragment extends BaseFragment implements f.f.a.b.e.k.c.c_2, View.OnClickListener {

    public TextView signInButton;
    public JSONObject userDetails;

    /**
     * Request code checked in onActivityResult; results arriving with any other code are ignored
     * here.
     */
    private static final int RC_SIGN_IN = 7;
    public f.f.a.b.b.a.e.b signInClient;
    public g.a.n.a disposables = new g.a.n.a();


    @Override
    public void f(@NonNull f.f.a.b.e.b connectionResult) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_social_sign_in, container, false);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.d();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        signInButton = view.findViewById(R.id.btn_google_sign_in);
        signInButton.setOnClickListener(this);

        try {
            if (getArguments() != null) {
                getArguments().getString("userPhone");
                // If the arguments are absent or the JSON fails to parse, userDetails stays null
                // and the error is only logged. The result handler's getString calls then throw
                // inside its own try.
                userDetails = new JSONObject(getArguments().getString("userDetails"));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }


        // Builds the sign-in options from the default options with one extra scope.
        GoogleSignInOptions defaultOptions = GoogleSignInOptions.n;
        Objects.requireNonNull(defaultOptions, "null reference");
        Set<Scope> scopes = new HashSet<>(defaultOptions.e);
        Map<Integer, f.f.a.b.b.a.e.d.a> extensionMap = GoogleSignInOptions.J(defaultOptions.l);
        scopes.add(GoogleSignInOptions.p);
        // This leaves scopes holding at most one of the two scopes checked here, never both.
        if (scopes.contains(GoogleSignInOptions.s)) {
            Scope redundantScope = GoogleSignInOptions.r;
            if (scopes.contains(redundantScope)) {
                scopes.remove(redundantScope);
            }
        }
        if (defaultOptions.g && (defaultOptions.f_4 == null || !scopes.isEmpty())) {
            scopes.add(GoogleSignInOptions.q);
        }
        // The scope set is copied into a list. Every other field is carried over unchanged from
        // the default options, so only the scopes differ.
        GoogleSignInOptions gso = new GoogleSignInOptions(3, new ArrayList<>(scopes), defaultOptions.f_4,
                defaultOptions.g, defaultOptions.h, defaultOptions.i, defaultOptions.j, defaultOptions.k,
                extensionMap, defaultOptions.m);

        // Creates the sign-in client for these options.
        signInClient = new f.f.a.b.b.a.e.b(getActivity(), gso);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logVerbose("onActivityResult:requestCode - " + requestCode);
        if (requestCode == RC_SIGN_IN) {
            // Builds the sign-in result from the returned intent.
            f.f.a.b.b.a.e.c googleSignInResult;
            // A null intent, or a missing status extra, falls back to Status.k with no account.
            // Whenever an account extra is present, the returned status extra is ignored.
            if (data == null) {
                googleSignInResult = new f.f.a.b.b.a.e.c(null, Status.k);
            } else {
                Status status = (Status) data.getParcelableExtra("googleSignInStatus");
                GoogleSignInAccount signedInAccount = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
                if (signedInAccount == null) {
                    googleSignInResult = new f.f.a.b.b.a.e.c(null, status == null ? Status.k : status);
                } else {
                    googleSignInResult = new f.f.a.b.b.a.e.c(signedInAccount, Status.i);
                }
            }
            try {
                // On failure only the status is logged. No toast is shown and no sign-out happens.
                if (googleSignInResult.d.i()){
                    // Sign-in succeeded
                    GoogleSignInAccount account = googleSignInResult.e;
                    if (account == null){
                        return;
                    }
                    String displayName = account.h;
                    String Email = account.g;

                    AppLogger.logVerbose("handleSignInResult: Signed In Successfully with mail Id = " + Email);
                    AppLogger.logVerbose("handleSignInResult: Registered mail Id = " + userDetails.getString("userEmail"));

                    // This is a substring test on the email. Accounts without that text get a
                    // toast and are signed out, which pops this fragment.
                    if(Email != null && Email.contains("acme.example")){

                        // Exact, case-sensitive comparison with the registered email. Any
                        // difference rejects the account.
                        if(!Email.equals(userDetails.getString("userEmail"))) {
                            AppUtils.INSTANCE.showRedToast("Login with your correct phone number");
                            signOut(true);
                        }
                        else {
                            // These writes happen before MainActivity starts, so it can read them.
                            // If a required key is missing, getString throws midway and the writes
                            // already made stay stored.
                            PrefsHelper.INSTANCE.putString("login_email", Email);
                            PrefsHelper.INSTANCE.putString("login_name", displayName);
                            PrefsHelper.INSTANCE.putBoolean("is_google_logged_in", Boolean.TRUE);

                            PrefsHelper.INSTANCE.putString("partnerId", userDetails.getString("id"));
                            PrefsHelper.INSTANCE.putString("userFullName", userDetails.getString("userName"));
                            PrefsHelper.INSTANCE.putString("userEmail", userDetails.getString("userEmail"));
                            PrefsHelper.INSTANCE.putString("userPhone", userDetails.getString("userPhone"));



                            // opt* calls keep missing keys from failing. Flags default to false,
                            // and companyId defaults to an empty string.
                            PrefsHelper.INSTANCE.putBoolean("isSupervisor", userDetails.optBoolean("isSupervisor", false));
                            PrefsHelper.INSTANCE.putBoolean("myLeadsTabVisible", userDetails.optBoolean("isMyLeadsTabVisible", false));

                            PrefsHelper.INSTANCE.putString("companyId", userDetails.optString("companyId"));

                            // When "services" is absent, any previously stored value is left as it
                            // was.
                            if (userDetails.has("services")) {
                                PrefsHelper.INSTANCE.putString("services", userDetails.getJSONArray("services").toString());
                            }

                            AppLogger.logDebug("onResponse: isLegalService: "+ AppUtils.INSTANCE.hasLegalService());
                            // finish() removes the sign-in screen, so back does not return to it.
                            startActivity(new Intent(getActivity(), MainActivity.class));
                            getActivity().finish();
                        }
                    }
                    else {
                        AppUtils.INSTANCE.showRedToast("Please login with your acme Id");
                        signOut(true);
                    }
                } else {
                    AppLogger.logVerbose("handleSignInResult: " + googleSignInResult.d);
                }
            }
            catch (Exception e) {
                AppLogger.logException(e);
            }
        }

    }

    /**
     * Signs out of the client. When isFinished is true, this fragment is popped once the task
     * completes, whether sign-out succeeded or not. The host must be a BaseActivity.
     */
    public final void signOut(boolean isFinished) {
        f.f.a.b.m.g_2<Void> signOutTask = signInClient.c();
        f.f.a.b.m.c<Void> listener = new f.f.a.b.m.c<Void>() {
            @Override
            public void a(@NonNull f.f.a.b.m.g_2<Void> task) {
                if (isFinished) {
                    ((BaseActivity)(getActivity())).popFragment();
                }
            }
        };
        // Registers the completion listener on the main-thread executor.
        f.f.a.b.m.f0 taskImpl = (f.f.a.b.m.f0) signOutTask;
        Executor executor = f.f.a.b.m.i_2.a;
        taskImpl.b.a(new f.f.a.b.m.t<>(executor, listener));
        taskImpl.w();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_google_sign_in: {
                f.f.a.b.b.a.e.b client = this.signInClient;
                Context context = client.a_4;
                Intent signInIntent;
                // Picks the sign-in intent that fits the client's sign-in implementation.
                switch (f.f.a.b.b.a.e.i_2.a_4[client.d() - 1]) {
                    case 1: {
                        GoogleSignInOptions options = (GoogleSignInOptions) client.d;
                        f.f.a.b.b.a.e.d.i_2.a.a("getFallbackSignInIntent()");
                        signInIntent = f.f.a.b.b.a.e.d.i_2.a(context, options);
                        // Built by the same helper as case 2; only the intent action differs.
                        signInIntent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
                        break;
                    }
                    case 2:
                        signInIntent = f.f.a.b.b.a.e.d.i_2.a(context, (GoogleSignInOptions) client.d);
                        break;
                    default: {
                        GoogleSignInOptions options = (GoogleSignInOptions) client.d;
                        f.f.a.b.b.a.e.d.i_2.a.a("getNoImplementationSignInIntent()");
                        signInIntent = f.f.a.b.b.a.e.d.i_2.a(context, options);
                        signInIntent.setAction("com.google.android.gms.auth.NO_IMPL");
                        break;
                    }
                }
                // The result comes back to onActivityResult under RC_SIGN_IN.
                startActivityForResult(signInIntent, RC_SIGN_IN);
                break;
            }


        }
    }
}
