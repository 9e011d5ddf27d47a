// Stand-in for Google Play services base (com.google.android.gms:play-services-base):
// GoogleApiClient, here only for its OnConnectionFailedListener interface.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
