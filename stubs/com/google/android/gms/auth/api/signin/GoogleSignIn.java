// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): GoogleSignIn. On a
// phone the sign-in screen belongs to Google Play services; here the activity-result intent that
// the sign-in screen returns carries the chosen account as the extras "email" and "displayName".
// Without an account the result fails with the Status in the extra "googleSignInStatus", or
// Status.RESULT_INTERNAL_ERROR. The last account signed in is kept until signOut()
// (getLastSignedInAccount).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

/**
 * Keeps the account read by resultFromIntent in a static field.
 */
public final class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        // The context is ignored and the account lives only in memory, so it is lost when the
        // process ends, unlike the library, which reads a stored sign-in.
        return lastAccount;
    }

    /** Reads the sign-in screen's result (stand-in internal, behind Auth.GoogleSignInApi). */
    public static GoogleSignInResult resultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) {
            Status status = data == null ? null : (Status) data.getParcelableExtra("googleSignInStatus");
            return new GoogleSignInResult(null, status != null ? status : Status.RESULT_INTERNAL_ERROR);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email, data.getStringExtra("displayName"));
        synchronized (GoogleSignIn.class) {
            lastAccount = account;
        }
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }
}
