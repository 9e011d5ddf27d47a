/*
 * Tests voice recording from the web screen. startVoiceRecording creates the recorder held in the
 * static RecordingManager.mediaRecorder and queues an entry in RecordingStore. stopVoiceRecording
 * releases the recorder and uploads the file, and a successful upload removes the entry. The tests
 * check recorder state through ShadowMediaRecorder, write bytes into the output file before
 * stopping, and inspect what Web.server received on checkpoint/asset/. The StopBeforeAudio shadow
 * makes stop throw, to cover that path.
 */
package com.selrezo.partner.location;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import app.hybrid.HybridWebActivity;
import app.recording.RecordingManager;
import app.recording.RecordingStore;

/** C5 startVoiceRecording (JS19), C6 stopVoiceRecording and the upload (JS20), C7 the microphone permission dialog. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    @Test
    public void recordingIsStoredThenStoppedUploadedAndRemoved() throws Exception {
        HybridWebActivity web = Web.open(RECORD_AUDIO);
        web.startVoiceRecording("L2001");
        // The only queued entry is at index 0, and its path is where the recorder writes.
        JSONObject entry = RecordingStore.getSavedRecordings().getJSONObject(0);
        File file = new File(entry.getString("audioFilePath"));
        // Recordings go in the app-specific external Music directory.
        assertEquals(TestApp.context().getExternalFilesDir(Environment.DIRECTORY_MUSIC), file.getParentFile());
        // The file name joins "rec_", the local date and time with colons, the partner id P1001
        // and the lead id, ending in .aac.
        assertTrue(file.getName().matches("rec_\\d{4}-\\d\\d-\\d\\d_\\d\\d:\\d\\d:\\d\\d_P1001_L2001\\.aac"));
        assertEquals("L2001", entry.getString("leadId"));
        assertTrue(entry.getBoolean("isRecording"));
        MediaRecorder recorder = RecordingManager.mediaRecorder;
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(file.getPath(), shadow.getOutputPath());
        // Arbitrary bytes, compared byte for byte with what the server received.
        byte[] audio = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 1, 2, 3};
        Files.write(file.toPath(), audio); // what the microphone recorded

        web.stopVoiceRecording("L2001");
        // Stopping releases the recorder even on the success path.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        // The upload is asynchronous; the checked exception from the store is rethrown as
        // AssertionError so it fits the lambda.
        TestApp.waitUntil(() -> {
            try {
                return RecordingStore.getSavedRecordings().length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The form fields of the first upload request.
        Map<String, String> sent = Web.server.received("checkpoint/asset/").get(0);
        assertEquals("L2001", sent.get("parentId"));
        assertEquals("CHECKPOINT_HS", sent.get("parentType"));
        assertEquals("INSPECTION_RECORDING", sent.get("context"));
        assertEquals("audio/aac", sent.get("mimeType"));
        // The uploaded body must be exactly the bytes written to the file.
        assertArrayEquals(audio, Web.server.lastFile("checkpoint/asset/"));
    }

    /** The server refuses the upload (an unknown lead: 404): its message is shown and the recording stays queued. */
    @Test
    public void refusedUploadShowsTheErrorAndKeepsTheRecording() throws Exception {
        HybridWebActivity web = Web.open(RECORD_AUDIO);
        // The backend answers 404 for this lead.
        web.startVoiceRecording("L9999");
        web.stopVoiceRecording("L9999");
        // The toast shows the server's message text, "Not Found".
        TestApp.waitUntil(() -> ShadowToast.showedCustomToast("Not Found", R.id.textToShow));
        // A failed upload leaves the entry in the store, so the recording is not lost.
        assertEquals("L9999", RecordingStore.getSavedRecordings().getJSONObject(0).getString("leadId"));
    }

    /** Stopped right after start, the recorder's stop throws; the recorder is still released and let go. */
    @Test
    @Config(shadows = RecordingTest.StopBeforeAudio.class)
    public void failedStopStillReleasesTheRecorder() {
        HybridWebActivity web = Web.open(RECORD_AUDIO);
        web.startVoiceRecording("L2001");
        ShadowMediaRecorder shadow = shadowOf(RecordingManager.mediaRecorder);
        web.stopVoiceRecording("L2001");
        // After stop throws, the recorder is still released and the static field is set to null.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertNull(RecordingManager.mediaRecorder);
    }

    /** MediaRecorder as a phone has it when stop comes before any audio was recorded. */
    @Implements(MediaRecorder.class)
    public static class StopBeforeAudio extends ShadowMediaRecorder {
        /**
         * Only stop is replaced; every other call behaves as in ShadowMediaRecorder.
         */
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    @Test
    public void withoutTheMicrophoneTheDialogOpensThisAppsSettings() throws Exception {
        HybridWebActivity web = Web.open();
        web.startVoiceRecording("L2001");
        // Without the microphone permission nothing is queued, so the store stays an empty array.
        assertEquals(new JSONArray().toString(), RecordingStore.getSavedRecordings().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is identified by its title.
        assertEquals("Record Audio Permission", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(web).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.selrezo.partner", settings.getDataString());
    }
}
