/*
 * Observer for a geofence-enter network request. It records the outcome as a "geofence_partner"
 * analytics event that carries the request params. When the HTTP response is successful, it tells
 * the GeofenceBroadcastReceiver to remove the fence with the stored id. Failures are tracked first
 * and then passed on to BaseObserver's own error handling.
 */
package app.geofence;

import android.content.Context;

import com.selrezo.partner.receivers.GeofenceBroadcastReceiver;

import app.network.BaseObserver;
import app.partner.util.AppUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;

import retrofit2.Response;

public final class GeofenceEnterCallback extends BaseObserver {
    public final HashMap<String, String> params;
    public final GeofenceBroadcastReceiver receiver;
    public final String fenceId;

    public GeofenceEnterCallback(HashMap<String, String> params, GeofenceBroadcastReceiver receiver, String fenceId, Context context, CompositeDisposable disposables) {
        super(context, true, disposables);
        this.params = params;
        this.receiver = receiver;
        this.fenceId = fenceId;
    }

    @Override
    public void onError(Throwable e) {
        AppUtils.INSTANCE.trackEvent("geofence_partner", "pa_fence_enter_error", params);
        super.onError(e);
    }

    @Override
    public void onSuccess(Object o) {
        // The result must be a retrofit Response; any other object makes this cast throw
        // ClassCastException before the success event is tracked.
        Response response = (Response) o;
        AppUtils.INSTANCE.trackEvent("geofence_partner", "pa_fence_enter_success", params);
        // The fence is removed only when response.isSuccessful() is true; the success event is
        // tracked either way.
        if (response.isSuccessful()) receiver.removeGeofenceWithId(fenceId);
    }
}
