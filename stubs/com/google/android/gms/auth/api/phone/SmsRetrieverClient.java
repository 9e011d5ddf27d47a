// Stand-in for the SMS Retriever API (com.google.android.gms:play-services-auth-api-phone):
// SmsRetrieverClient. On a phone Google Play services watches incoming SMS for five minutes
// after startSmsRetriever() and broadcasts the first matching one to the app. Here no SMS
// arrives from a carrier: a test hands one over with receiveSms(...) (the backend stand-in's OTP
// log stands in for the SMS), and while a retriever is waiting it is broadcast to the app with
// status SUCCESS; after five minutes with no SMS the app gets status TIMEOUT. (The app-hash check
// of real SMS Retriever messages is not made.)
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Static fields hold one waiting retriever for all clients; a new start replaces it and restarts
 * the timer, and finish() clears it before broadcasting.
 */
public class SmsRetrieverClient {
    private static final long TIMEOUT_MS = 5 * 60 * 1000L;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Context waiting;
    private static Runnable timeout;

    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> startSmsRetriever() {
        synchronized (SmsRetrieverClient.class) {
            if (timeout != null) HANDLER.removeCallbacks(timeout);
            waiting = context;
            timeout = new Runnable() {
                @Override
                public void run() {
                    finish(new Status(CommonStatusCodes.TIMEOUT), null);
                }
            };
            HANDLER.postDelayed(timeout, TIMEOUT_MS);
        }
        // The task completes at once, unlike the library's, which succeeds only once Play services
        // is listening.
        return Tasks.forResult(null);
    }

    /**
     * Hands an incoming SMS to the waiting retriever (stand-in, for tests). Returns false, and
     * broadcasts nothing, when no retriever is waiting.
     */
    public static boolean receiveSms(String message) {
        return finish(Status.RESULT_SUCCESS, message);
    }

    private static boolean finish(Status status, String message) {
        Context target;
        synchronized (SmsRetrieverClient.class) {
            target = waiting;
            if (target == null) return false;
            HANDLER.removeCallbacks(timeout);
            waiting = null;
            timeout = null;
        }
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .setPackage(target.getPackageName())
                .putExtra(SmsRetriever.EXTRA_STATUS, status);
        if (message != null) intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        target.sendBroadcast(intent);
        return true;
    }
}
