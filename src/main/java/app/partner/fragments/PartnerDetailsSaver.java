/*
 * Runnable that sends partner details to the web content as the "partnerDetails" event, with the
 * JSON text re-encoded as a JSON string literal.
 */
package app.partner.fragments;

import com.google.gson.Gson;

import org.json.JSONObject;

public final class PartnerDetailsSaver implements Runnable {

    public final HybridWebFragment owner;
    public final JSONObject partnerDetailsJobj;

    public PartnerDetailsSaver(HybridWebFragment owner, JSONObject partnerDetailsJobj) {
        this.owner = owner;
        this.partnerDetailsJobj = partnerDetailsJobj;
    }

    @Override
    public final void run() {
        String jsonString;
        // Both fields must be non-null when this runs.
        jsonString = new Gson().toJson(partnerDetailsJobj.toString());
        owner.dispatchEvent("partnerDetails", jsonString);
    }
}
