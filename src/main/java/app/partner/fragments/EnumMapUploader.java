/*
 * Runnable that pushes a JSON payload to the web content as the "enumMap" event. Gson re-encodes
 * the object's text as a JSON string literal, so {"a":1} is sent as "{\"a\":1}". A null object
 * sends the literal for an empty object instead. Each constructor sets one target and leaves the
 * other null, and dispatch uses the fragment when it is present and otherwise the activity.
 */
package app.partner.fragments;

import com.google.gson.Gson;

import org.json.JSONObject;

import app.hybrid.HybridWebActivity;
import app.partner.util.AppLogger;

/**
 * Runnable that sends the given JSON to the owner fragment, or to the web activity, as the
 * "enumMap" event.
 */
public final class EnumMapUploader implements Runnable {

    public final JSONObject jsonObject;
    public final HybridWebFragment owner;
    public final HybridWebActivity activity;

    public EnumMapUploader(JSONObject jsonObject, HybridWebFragment owner) {
        this.jsonObject = jsonObject;
        this.owner = owner;
        this.activity = null;
    }

    public EnumMapUploader(JSONObject jsonObject, HybridWebActivity activity) {
        this.jsonObject = jsonObject;
        this.owner = null;
        this.activity = activity;
    }

    @Override
    public final void run() {
        String jsonString;
        if (jsonObject != null) {
            AppLogger.logInfo("called " + new Gson().toJson(jsonObject.toString()));
            jsonString = new Gson().toJson(jsonObject.toString());
            // owner is null when the activity constructor was used, so dispatch falls through to
            // the activity.
            dispatch(owner, jsonString);
        } else {
            jsonString = new Gson().toJson(new JSONObject().toString());
            dispatch(owner, jsonString);
        }
    }

    public final void dispatch(HybridWebFragment fragment, String jsonString) {
        if (fragment != null) {
            fragment.dispatchEvent("enumMap", jsonString);
        } else {
            activity.sendEventToWeb("enumMap", jsonString);
        }
    }
}
