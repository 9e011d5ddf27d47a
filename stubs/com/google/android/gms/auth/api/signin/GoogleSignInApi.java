// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): GoogleSignInApi
// (Auth.GoogleSignInApi), which reads the result of the sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
