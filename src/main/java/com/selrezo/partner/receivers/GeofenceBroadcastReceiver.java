package com.selrezo.partner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.selrezo.partner.R;
import com.selrezo.partner.app.AppController;

import app.geofence.GeofenceEnterCallback;
import app.network.RetrofitClient;
import app.network.api.ApiService;
import app.partner.util.AppUtils;
import app.partner.util.PrefsHelper;

import f.f.a.b.h.j.b0;
import f.f.a.b.i.b;

import g.a.k_2;
import g.a.n.a;

import kotlin.jvm.internal.Intrinsics;

import j.j0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles geofence broadcasts. Only an enter transition calls the server; every broadcast is also
 * reported to analytics under "geofence_partner".
 */
public final class GeofenceBroadcastReceiver extends BroadcastReceiver {
   public static final int DEFAULT_CODE = 0;
   public Context appContext;
   public HashMap<String, String> analyticsParams = new HashMap<>();
   public final a disposables = new a();

   /**
    * Maps a transition code to a localized label: 1 is enter, 2 is exit, anything else is unknown.
    */
   public final String describeTransition(int transition) {
      String geofenceTransitionDetails;
      switch(transition) {
      case 1:
         geofenceTransitionDetails = AppController.instance.getString(R.string.geofence_transition_entered);
         Intrinsics.checkNotNullExpressionValue(geofenceTransitionDetails, "getInstance()\n          …fence_transition_entered)");
         break;
      case 2:
         geofenceTransitionDetails = AppController.instance.getString(R.string.geofence_transition_exited);
         Intrinsics.checkNotNullExpressionValue(geofenceTransitionDetails, "getInstance()\n          …ofence_transition_exited)");
         break;
      default:
         geofenceTransitionDetails = AppController.instance.getString(R.string.unknown_geofence_transition);
         Intrinsics.checkNotNullExpressionValue(geofenceTransitionDetails, "getInstance().getString(…nown_geofence_transition)");
      }

      return geofenceTransitionDetails;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(intent, "intent");
      // A value of -1 means the broadcast carries no error code.
      int geofencingEvent = intent.getIntExtra("gms_error_code", -1);
      int transitionExtra = intent.getIntExtra("com.google.android.location.intent.extra.transition", -1);
      // Normalizes the transition: 1, 2 and 4 (enter, exit, dwell) are kept, and a missing or
      // other value becomes -1.
      int geofenceTransition = 4;
      if (transitionExtra != -1) {
         if (transitionExtra == 1 || transitionExtra == 2) {
            geofenceTransition = transitionExtra;
         } else if (transitionExtra != 4) {
            geofenceTransition = -1;
         }
      } else {
         geofenceTransition = -1;
      }

      // Each element is a marshalled Parcel holding one geofence. A missing list leaves list null,
      // and the broadcast is then dropped after the first analytics event.
      ArrayList triggeringGeofences = (ArrayList)intent.getSerializableExtra("com.google.android.location.intent.extra.geofence_list");
      List list = null;
      if (triggeringGeofences != null) {
         list = (List)(new ArrayList(triggeringGeofences.size()));
         int index = 0;

         for(int size = triggeringGeofences.size(); index < size; ++index) {
            byte[] bytes = (byte[])triggeringGeofences.get(index);
            Parcel p = Parcel.obtain();
            p.unmarshall(bytes, 0, bytes.length);
            // Rewind before reading, or createFromParcel would start at the end of the
            // unmarshalled data.
            p.setDataPosition(0);
            b0 parcelableGeofence = b0.CREATOR.createFromParcel(p);
            p.recycle();
            list.add(parcelableGeofence);
         }
      }

      Location triggeringLocation = (Location)intent.getParcelableExtra("com.google.android.location.intent.extra.triggering_location");
      this.appContext = context;
      String partnerId = PrefsHelper.instance.getPartnerId();
      Intrinsics.checkNotNullExpressionValue(partnerId, "getInstance().partnerId");
      // The same map is reused for every event below, so later puts such as "leadId" are seen by
      // all later events.
      this.analyticsParams.put("partnerId", partnerId);
      String userId = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.instance.getContext()).getString("userId", "");
      Intrinsics.checkNotNullExpressionValue(userId, "getInstance().readPrefer…ants.PREF_KEY_USER_ID,\"\")");
      this.analyticsParams.put("userId", userId);
      String partnerPhone = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.instance.getContext()).getString("partnerPhone", "");
      Intrinsics.checkNotNullExpressionValue(partnerPhone, "getInstance().readPrefer…DLE_KEY_PARTNER_PHONE,\"\")");
      this.analyticsParams.put("supervisorPhone", partnerPhone);
      // Tracked before any validation, so errored and empty broadcasts are still counted.
      AppUtils.instance.trackEvent("geofence_partner", "pa_geofence_got_broadcast", this.analyticsParams);

      // An error broadcast is reported and never processed, even if it lists geofences.
      if (geofencingEvent != -1) {
         AppUtils.instance.trackEvent("geofence_partner", "pa_geofence_broadcast_error_occurred", this.analyticsParams);
      } else {
         if (list == null) {
            return;
         }

         // Exit and dwell reach the default branch and only log "pa_geofence_unknown_transition".
         switch(geofenceTransition) {
         case 1:
            Intrinsics.checkNotNullExpressionValue(list, "triggeringGeofences");
            this.describeTransition(geofenceTransition);

            // One request per entered fence. The fence's requestId is sent as the lead id, and
            // "leadId" is overwritten on each pass.
            for (Object o : list) {
               String requestId = ((b) o).g();
               Intrinsics.checkNotNullExpressionValue(requestId, "geofence.requestId");
               this.analyticsParams.put("leadId", requestId);
               AppUtils.instance.trackEvent("geofence_partner", "pa_fence_enter", this.analyticsParams);
               HashMap<String, String> geofenceMap = PrefsHelper.instance.getMap();
               // This is null when the map has no entry for this request id, and the null is
               // passed on as is.
               String leadValue = geofenceMap.get(requestId);
               k_2<m.b0<j0>> request = ((ApiService) RetrofitClient.createRetrofit().b(ApiService.class))
                       .assignSupervisor("https://hs-misc.partnerapp.example/api/v1/geofence/fence/enter", PrefsHelper.instance.getPartnerId(),
                               requestId, PrefsHelper.instance.getBoolean2("isSupervisor", false),
                               PreferenceManager.getDefaultSharedPreferences(PrefsHelper.instance.getContext()).getString("userId", ""),
                               PreferenceManager.getDefaultSharedPreferences(PrefsHelper.instance.getContext()).getString("partnerPhone", ""), leadValue)
                       .d(g.a.r.a.b).a(g.a.m.a.a.a());
               Context receiverContext = this.appContext;
               a disposables = this.disposables;

               // The callback receives the map, the receiver, the lead id and the shared
               // disposables, so it can act on the response.
               request.b(new GeofenceEnterCallback(geofenceMap, this, requestId, receiverContext, disposables));
            }

            ((b) list.get(0)).g();
            // The event name is the prefix plus the localized label, for example
            // "pa_geofence_event_" followed by the entered string.
            AppUtils.instance.trackEvent("geofence_partner", Intrinsics.stringPlus("pa_geofence_event_", this.describeTransition(geofenceTransition)), this.analyticsParams);
            (new Time(Time.getCurrentTimezone())).setToNow();
            break;
         default:
            AppUtils.instance.trackEvent("geofence_partner", "pa_geofence_unknown_transition", this.analyticsParams);
         }
      }

   }
}
