/*
 * Keeps a queue of audio recordings as a JSON array string in preferences under
 * savedAudioRecordingPaths, each entry holding a file path, a lead id and an isRecording flag.
 * Entries are appended with the flag set when a recording starts. The flag is cleared by lead id
 * when recording stops, and AudioUploader reads and removes entries from the front. Every method
 * re-reads the whole array and writes it back.
 */
package app.recording;

import android.app.Activity;
import android.app.AlertDialog;

import app.partner.util.AppLogger;
import app.partner.util.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecordingStore {
  /**
   * Appends to the end, so the oldest recording stays at index 0 for upload. A second entry for
   * the same lead is added as a separate item.
   */
  public static final void addRecordingPath(String filePath, String leadId) throws JSONException {
    AppLogger.log("addSavedRecordingPath filePath = " + filePath + ", leadId = " + leadId);
    JSONArray jArrSavedRecordingPath = RecordingStore.getSavedRecordings();
    JSONObject jObjRecordingInfo = new JSONObject();
    jObjRecordingInfo.put("audioFilePath", filePath);
    jObjRecordingInfo.put("leadId", leadId);
    jObjRecordingInfo.put("isRecording", true);
    jArrSavedRecordingPath.put(jObjRecordingInfo);
    AppLogger.log("addSavedRecordingPath jArrSavedRecordingPath = " + jArrSavedRecordingPath);

    PrefsHelper.INSTANCE.putString("savedAudioRecordingPaths", jArrSavedRecordingPath.toString());
  }

  /**
   * A missing or empty stored value gives an empty array. A malformed value throws JSONException
   * to the caller.
   */
  public static final JSONArray getSavedRecordings() throws JSONException {
    String savedAudioRecPathStr =
        PrefsHelper.INSTANCE.getString("savedAudioRecordingPaths", "");
    AppLogger.log("getSavedRecordingJsonArray savedAudioRecPathStr: " + savedAudioRecPathStr);

    JSONArray jArrPaths = new JSONArray();
    if (!(savedAudioRecPathStr == null || savedAudioRecPathStr.length() == 0)) {
      jArrPaths = new JSONArray(savedAudioRecPathStr);
    }

    return jArrPaths;
  }

  /**
   * The dialog cannot be cancelled, so it closes only through Ok, which opens the app details
   * settings screen.
   */
  public static final void showPermissionDialog(Activity activity) {
    try {
      new AlertDialog.Builder(activity)
          .setTitle("Record Audio Permission")
          .setMessage("Allow the app to access record audio all the time for the feature to work seamlessly.")
          .setPositiveButton("Ok", new SettingsOpenListener(activity))
          .setCancelable(false)
          .show();
    } catch (Exception e) {
      AppLogger.logError(e);
    }
  }

  public static final void updateRecordingStatus(String leadId) throws JSONException {
    AppLogger.log("updateAudioRecordingStatus leadId = " + leadId);

    // A null or empty lead id leaves the store untouched.
    if (leadId == null || leadId.length() == 0) {
      return;
    }

    JSONArray jArrSavedAudioRecordPath = RecordingStore.getSavedRecordings();

    // Clears the flag on the first entry whose lead id matches and no other. If none matches, the
    // array is written back unchanged.
    for (int i = 0; i < jArrSavedAudioRecordPath.length(); i++) {
      JSONObject jObjAudioRecordingInfo = jArrSavedAudioRecordPath.getJSONObject(i);

      if (jObjAudioRecordingInfo.getString("leadId").equals(leadId)) {
        jObjAudioRecordingInfo.put("isRecording", false);
        jArrSavedAudioRecordPath.put(i, jObjAudioRecordingInfo);
        break;
      }
    }

    AppLogger.log("updateAudioRecordingStatus jArrSavedAudioRecordPath = " + jArrSavedAudioRecordPath);

    PrefsHelper.INSTANCE.putString("savedAudioRecordingPaths", jArrSavedAudioRecordPath.toString());
  }
}
