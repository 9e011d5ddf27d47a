package app.recording;

import android.media.MediaRecorder;

import app.partner.util.AppLogger;
import app.partner.util.PrefsHelper;

public final class RecordingManager {

  public static final String partnerId;

  static {
    // Read once, when the class first loads; later changes to the stored partnerId are not picked
    // up here.
    partnerId = PrefsHelper.INSTANCE.getString("partnerId", "");
  }

  public static MediaRecorder mediaRecorder;

  public static final void stopRecording(String leadId) {
    // If stop throws, the recorder is still released, the failure is logged, and the status
    // update and upload below are skipped.
    try {
      AppLogger.log("stopRecording leadId = " + leadId);
      try {
        if (mediaRecorder != null) {
          mediaRecorder.stop();
        }
      } finally {
        if (mediaRecorder != null) {
          mediaRecorder.release();
        }
        // Cleared so a later stop call skips stop and release.
        mediaRecorder = null;
      }
      // Mark the saved recording as finished, then upload the oldest saved recording
      RecordingStore.updateRecordingStatus(leadId);
      AudioUploader.uploadAudioFile();
    } catch (Exception e) {
      AppLogger.logError(e);
    }
  }
}
