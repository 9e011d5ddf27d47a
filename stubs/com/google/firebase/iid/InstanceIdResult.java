// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): InstanceIdResult, the
// token that FirebaseInstanceId.getInstanceId() hands back.
package com.google.firebase.iid;

/**
 * The real result also gives getId().
 */
public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
