/*
 * Handles geofencing broadcasts for the partner. Each broadcast is first tagged with partner, user
 * and phone details and logged as analytics. Then each fence that was entered is reported to a
 * fence-enter endpoint with its lead value from PrefsHelper's map. The reply goes to
 * GeofenceEnterCallback, which is handed this receiver, the app context and the shared
 * disposables. onReceive stores the context that removeGeofenceWithId later uses, so that method
 * only works after a broadcast has been received.
 */
package com.selrezo.partner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.selrezo.partner.R;
import com.selrezo.partner.app.AppController;

import app.geofence.GeofenceEnterCallback;
import app.network.RetrofitClient;
import app.network.api.ApiService;
import app.partner.util.AppUtils;
import app.partner.util.PrefsHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Response;

public final class GeofenceBroadcastReceiver extends BroadcastReceiver {
   /**
    * Declared but not read anywhere in this class.
    */
   public static final int DEFAULT_CODE = 0;
   /**
    * Set on each onReceive and used by removeGeofenceWithId; it stays null until the first
    * broadcast arrives.
    */
   public Context appContext;
   /**
    * Shared across every event of a broadcast and kept between broadcasts, so keys such as leadId
    * carry over from earlier calls until they are overwritten.
    */
   public HashMap<String, String> analyticsParams = new HashMap<>();
   /**
    * Passed to each GeofenceEnterCallback so the subscriptions of all enter requests share one
    * container.
    */
   public final CompositeDisposable disposables = new CompositeDisposable();

   /**
    * Maps a transition code to a localized label: enter, exit, or unknown for anything else.
    */
   public final String describeTransition(int transition) {
      String geofenceTransitionDetails;
      switch(transition) {
      case Geofence.GEOFENCE_TRANSITION_ENTER:
         geofenceTransitionDetails = AppController.instance.getString(R.string.geofence_transition_entered);
         break;
      case Geofence.GEOFENCE_TRANSITION_EXIT:
         geofenceTransitionDetails = AppController.instance.getString(R.string.geofence_transition_exited);
         break;
      default:
         geofenceTransitionDetails = AppController.instance.getString(R.string.unknown_geofence_transition);
      }

      return geofenceTransitionDetails;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
      int geofenceTransition = geofencingEvent.getGeofenceTransition();
      // A missing list leaves list null, and the broadcast is then dropped after the first
      // analytics event.
      List<Geofence> list = geofencingEvent.getTriggeringGeofences();
      Location triggeringLocation = geofencingEvent.getTriggeringLocation();
      this.appContext = context;
      String partnerId = PrefsHelper.INSTANCE.getPartnerId();
      // Throws NullPointerException when no partner id is stored, so the broadcast is abandoned
      // before any analytics are sent.
      Objects.requireNonNull(partnerId);
      this.analyticsParams.put("partnerId", partnerId);
      String userId = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("userId", "");
      this.analyticsParams.put("userId", userId);
      String partnerPhone = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("partnerPhone", "");
      this.analyticsParams.put("supervisorPhone", partnerPhone);
      AppUtils.INSTANCE.trackEvent("geofence_partner", "pa_geofence_got_broadcast", this.analyticsParams);

      // On an error the transition and fence list are ignored and only the error event is tracked.
      if (geofencingEvent.hasError()) {
         AppUtils.INSTANCE.trackEvent("geofence_partner", "pa_geofence_broadcast_error_occurred", this.analyticsParams);
      } else {
         if (list == null) {
            return;
         }

         // Only ENTER transitions send requests; EXIT and every other code are tracked as unknown.
         switch(geofenceTransition) {
         case Geofence.GEOFENCE_TRANSITION_ENTER:
            for (Geofence geofence : list) {
               String requestId = geofence.getRequestId();
               // The shared params are overwritten each pass, so with fences A then B the summary
               // event after the loop carries leadId B.
               this.analyticsParams.put("leadId", requestId);
               AppUtils.INSTANCE.trackEvent("geofence_partner", "pa_fence_enter", this.analyticsParams);
               // HashMap.get gives null for a fence missing from the stored map, and that null is
               // sent as the lead value.
               HashMap<String, String> geofenceMap = PrefsHelper.INSTANCE.getMap();
               String leadValue = geofenceMap.get(requestId);
               // A new Retrofit client is built for each fence; the network call runs on the io
               // scheduler and its result is delivered on the main thread.
               Single<Response<ResponseBody>> request = RetrofitClient.createRetrofit().create(ApiService.class)
                       .assignSupervisor("https://hs-misc.partnerapp.example/api/v1/geofence/fence/enter", PrefsHelper.INSTANCE.getPartnerId(),
                               requestId, PrefsHelper.INSTANCE.getBoolean("isSupervisor", false),
                               PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("userId", ""),
                               PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("partnerPhone", ""), leadValue)
                       .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

               request.subscribe(new GeofenceEnterCallback(geofenceMap, this, requestId, this.appContext, this.disposables));
            }

            list.get(0).getRequestId();
            // Only reached for ENTER, so the event name is "pa_geofence_event_" followed by the
            // localized entered label.
            AppUtils.INSTANCE.trackEvent("geofence_partner", "pa_geofence_event_" + this.describeTransition(geofenceTransition), this.analyticsParams);
            break;
         default:
            AppUtils.INSTANCE.trackEvent("geofence_partner", "pa_geofence_unknown_transition", this.analyticsParams);
         }
      }

   }

   /**
    * Removes the fence with this request id from the geofences the app registered.
    */
   public final void removeGeofenceWithId(String geofenceId) {
      LocationServices.getGeofencingClient(this.appContext).removeGeofences(Collections.singletonList(geofenceId));
   }
}
