// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): Auth, whose
// GoogleSignInApi reads the sign-in result from the activity-result intent (see GoogleSignIn).
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

/**
 * GoogleSignInApi here only hands the intent to GoogleSignIn.resultFromIntent.
 */
public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return GoogleSignIn.resultFromIntent(data);
        }
    };

    private Auth() {
    }
}
