/*
 * Wraps the app's default shared preferences behind one shared instance, looking up the
 * application context on every call. Writers use apply, which updates the in-memory values at once
 * and writes to disk in the background. Readers return the stored value or the caller's default,
 * and a few fixed keys get named accessors. getTrackId also creates its value on first use and
 * stores it.
 */
package app.partner.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selrezo.partner.app.AppController;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PrefsHelper {
    public static PrefsHelper INSTANCE = new PrefsHelper();
    public final String className;
    /**
     * This parser is used by getMap; putObject builds a separate Gson for each write.
     */
    public final Gson gson;

    public static PrefsHelper getInstance() {
        return INSTANCE;
    }

    public PrefsHelper() {
        this.className = PrefsHelper.class.getName();
        this.gson = new Gson();
    }

    /**
     * Removes every key, the track ID included, so the next getTrackId call recomputes and stores
     * it.
     */
    public void clear() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.clear();
        editor.apply();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        // The argument is unboxed here, so a null value throws NullPointerException.
        editor.putBoolean(key, value.booleanValue());
        editor.apply();
    }

    public void putObject(String key, Object object) {
        // A null object is ignored and leaves any earlier value under the key untouched; otherwise
        // the object is stored as a JSON string.
        if (object != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.putString(key, new Gson().toJson(object));
            editor.apply();
        }
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void putStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    public Context getContext() {
        return AppController.instance.getApplicationContext();
    }

    public String getPartnerId() {
        AppLogger.logDebug("partnerId" + PreferenceManager.getDefaultSharedPreferences(getContext()).getString("partnerId", null));
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString("partnerId", null);
    }

    public String getTrackId() {
        String trackId = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("trackId", "");
        // An empty stored value counts as missing and is regenerated.
        if (!TextUtils.isEmpty(trackId)) {
            AppLogger.logDebug("using old trackID: " + trackId);
            return trackId;
        }
        AppLogger.logDebug("before new trackID generated:--- " + AppUtils.INSTANCE.getDeviceId());
        // The track ID is the hex MD5 of the device ID with a fixed suffix.
        String seed = AppUtils.INSTANCE.getDeviceId() + ":example";
        String newTrackId;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(seed.getBytes());
            // Signum 1 keeps the 16 digest bytes positive. toString(16) drops leading zeros, so
            // the result can be shorter than 32 hex digits.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            newTrackId = bigInt.toString(16);
        } catch (NoSuchAlgorithmException e) {
            AppLogger.logException(e);
            // If MD5 is unavailable, the track ID is null. Storing null removes the key, so the
            // next call tries again.
            newTrackId = null;
        }
        putString("trackId", newTrackId);
        AppLogger.logDebug("new trackID generated: " + newTrackId);
        return newTrackId;
    }

    public String getUserId() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString("userId", null);
    }

    public String getFcmId() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString("fcmId", null);
    }

    public HashMap<String, String> getMap() {
        String json = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("mapKey", null);
        if (json != null) {
            // Gson fills a raw map here, so the values keep whatever types Gson picks from the
            // JSON and are not checked as strings.
            return gson.fromJson(json, HashMap.class);
        }
        return new HashMap<>();
    }

    public String getString(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString(key, defaultValue);
    }

    public String spGet(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(key, defaultValue);
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        return Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(key, defaultValue));
    }

    public Set<String> getStringSet(String key) {
        // The default is a new empty set. A stored set comes back as held by the preferences and
        // must not be modified.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getStringSet(key, new HashSet<>());
    }
}
