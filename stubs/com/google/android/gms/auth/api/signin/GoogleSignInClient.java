// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): GoogleSignInClient.
// getSignInIntent() is the intent that opens Google Play services' sign-in screen (not present
// here: a test answers it with the result intent that GoogleSignIn describes).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .setPackage("com.google.android.gms")
                .putExtra("requestEmail", options.emailRequested)
                .putExtra("callingPackage", context.getPackageName());
    }

    public Task<Void> signOut() {
        synchronized (GoogleSignIn.class) {
            GoogleSignIn.lastAccount = null;
        }
        // The task is already complete when returned, whereas Play services completes sign-out
        // asynchronously.
        return Tasks.forResult(null);
    }
}
