/*
 * Broadcast receiver that tracks whether the device has an active connection and reports good, bad
 * or disconnected states to registered NetworkStateCallback listeners. Each handled broadcast
 * updates connected from the active network and notifies every listener with "good". It also
 * registers an inner SignalStrengthListener with TelephonyManager, whose signal updates notify the
 * listeners again with "good" or "bad" against a threshold stored in preferences. Both paths share
 * the connected flag and the listeners list. Nothing is sent until the first broadcast has set
 * connected.
 */
package app.hybrid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import app.partner.util.AppLogger;
import app.partner.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NetworkStateReceiver extends BroadcastReceiver {
    public TelephonyManager telephonyManager;
    /**
     * Static, so the count of handled broadcasts is shared by every instance of this receiver;
     * nothing here resets it.
     */
    public static int eventCount = 0;
    public SignalStrengthListener signalListener;

    public interface NetworkStateCallback {
        void onGoodConnection();

        void onBadConnection();

        void onDisconnected();
    }

    public List<NetworkStateCallback> listeners = new ArrayList<NetworkStateCallback>();
    /**
     * Null until the first broadcast is handled; notifyListener sends nothing while it is null.
     */
    public Boolean connected = null;

    public final void notifyListener(NetworkStateCallback listener, String name) {
        if (connected != null && listener != null) {
            Map<String, String> props = new HashMap<>();
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext());
            props.put("userId", mPreferences.getString("partnerId", null));
            long timeStamp = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            calendar.setTimeInMillis(timeStamp);
            props.put("eventTime", DateFormat.format("dd MMM h:mm a", calendar).toString());
            // The name only chooses between good and bad while connected. When disconnected, each
            // listener gets onDisconnected whatever the name is.
            if (connected) {
                if ("good".equals(name)) {
                    AppLogger.logDebug("Good");
                    listener.onGoodConnection();
                } else {
                    AppLogger.logDebug("Bad");
                    listener.onBadConnection();
                }
            } else {
                listener.onDisconnected();
            }

        }
    }

    public final void notifyListeners(String name) {
        for (NetworkStateCallback listener : listeners) {
            notifyListener(listener, name);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {

            // Broadcasts without extras are dropped before any state changes.
            if (intent == null || intent.getExtras() == null)
                return;

            // Created once and reused, so repeated broadcasts register the same listener object
            // with TelephonyManager.
            if (signalListener == null)
                signalListener = new SignalStrengthListener();

            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

            eventCount++;
            AppLogger.logDebug(String.valueOf(eventCount));
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null)
                AppLogger.logDebug("onReceive " + networkInfo.getState());
            // No active network counts as disconnected, as does any state other than CONNECTED,
            // such as CONNECTING.
            connected = networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
            // Always reports "good"; a bad connection is reported only by the signal-strength
            // path.
            notifyListeners("good");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public class SignalStrengthListener extends PhoneStateListener {
        public int signalLevel = 0;

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);

        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            signalLevel = signalStrength.getGsmSignalStrength();
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext());
            // The threshold is stored as text and defaults to "20". With that default, a level of
            // 21 reports good and 20 reports bad, because the test is strictly greater. A stored
            // value that is not an integer makes parseInt throw.
            String badSignalThresholdText = mPreferences.getString("slow_connection_signal_value", "20");
            int badSignalThreshold = Integer.parseInt(badSignalThresholdText);
            if (signalLevel > badSignalThreshold)
                notifyListeners("good");
            else
                notifyListeners("bad");
        }
    }
}
