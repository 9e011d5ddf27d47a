package app.recording;

import android.content.Context;
import android.text.TextUtils;

import com.selrezo.partner.app.AppController;

import app.network.BaseObserver;
import app.network.RetrofitClient;
import app.network.api.ApiService;
import app.partner.util.ApiUrls;
import app.partner.util.AppLogger;
import app.partner.util.AppUtils;
import app.partner.util.PrefsHelper;

import g.a.k_2;

import i.n.c.h_2;

import j.a0;
import j.f0;
import j.h0;
import j.j0;
import j.z;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import m.b0;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AudioUploader {

  // Support Functions
  public static final Map<String, h0> createPartMap(String leadId) {
    try {
      h0 parentId =  h0.a_4.a(a0.h, leadId);

      h0 parentType = h0.a_4.a(a0.h, "CHECKPOINT_HS");
      h0 context = h0.a_4.a(a0.h, "INSPECTION_RECORDING");
      h0 mimeType = h0.a_4.a(a0.h, "audio/aac");

      HashMap<String, h0> partMap = new HashMap<>();

      partMap.put("parentId", parentId);
      partMap.put("parentType", parentType);
      partMap.put("context", context);
      partMap.put("mimeType", mimeType);

      AppLogger.log(h_2.i("createPartMap partMap = ", partMap));

      return partMap;
    } catch (Exception e) {
      AppLogger.logError(e);
      return new HashMap<>();
    }
  }

  /**
   * Each call handles only the oldest entry, at index 0. Later entries wait for later calls, since
   * a successful upload does not start the next one.
   */
  public static final void uploadAudioFile() {
    try {
      AppLogger.log("startAudioFileUpload called");
      JSONArray jArrSavedAudioRecordPath = RecordingStore.getSavedRecordings();

      if (jArrSavedAudioRecordPath.length() > 0) {
        JSONObject jObjAudioRecordingInfo = jArrSavedAudioRecordPath.getJSONObject(0);
        boolean isRecording = jObjAudioRecordingInfo.getBoolean("isRecording");

        AppLogger.log(h_2.i("startAudioFileUpload isRecording : ", isRecording));

        // While the oldest entry is still recording, nothing uploads, even if later entries are
        // finished.
        if (isRecording) {
          return;
        }

        String leadId = jObjAudioRecordingInfo.getString("leadId");
        String filePath = jObjAudioRecordingInfo.getString("audioFilePath");

        File file = new File(filePath);
        long totalSpace = new File(filePath).length();
        // Integer division, used only in the log: a 1,572,864-byte file logs 1, and anything under
        // 1,048,576 bytes logs 0.
        long fileSizeInMb = totalSpace / (1024 * 1024);

        AppLogger.log("startAudioFileUpload leadId : " + leadId + ", fileSizeInMb" + ": " + fileSizeInMb);
        AppLogger.log(h_2.i("startAudioFileUpload filePath : ", filePath));

        String fileName = file.getName();
        String contentType = "audio/aac";

        a0.c filePart = a0.c.b(
                "file",
                fileName,
                new f0(file, z.f_4.b(contentType))
        );

        Map<String, h0> partMap = AudioUploader.createPartMap(leadId);


        k_2<b0<j0>> call = RetrofitClient.createRetrofit()
                .b(ApiService.class)
                .uploadFile(ApiUrls.assetUrl, filePart, partMap)
                .d(g.a.r.a.b)
                .a(g.a.m.a.a.a());


        Context context = AppController.instance.getApplicationContext();
        call.b(new BaseObserver(context, false, null) {
          @Override
          public void onError(Throwable e) {
            super.onError(e);

            AppLogger.logThrowable(e);
          }

          @Override
          public void handleResponse(Object o) {
            b0 response = (b0) o;
            try {
              String tag = TAG;
              AppLogger.log(h_2.i("startAudioFileUpload onResponse response = ", response));

              // A null response removes nothing and shows no toast, so the entry stays queued.
              if (response != null) {
                int responseCode = response.a.g;
                boolean responseStatus = response.a();
                AppLogger.log("startAudioFileUpload onResponse responseStatus: " + responseStatus + " " +
                        "responseCode " + responseCode);

                // Any code other than 200, including other 2xx codes, counts as failure. The entry
                // stays queued and a toast shows the server message or a fallback.
                if (!(responseStatus && responseCode == 200)) {
                  String errorString = tag +
                          ", startAudioFileUpload response: " +
                          "Message:" + response.a.f_4 +
                          ", Response was not 200 :" + ((j0) response.b).e();

                  Exception exception = new Exception(errorString);
                  AppLogger.logError(exception);


                  String message = response.a.f_4;

                  if (TextUtils.isEmpty(message)) {
                    message = "Something went wrong. Please try again";
                  }

                  AppUtils.INSTANCE.showRedToast(message);
                  return;
                }

                try {
                  AppLogger.log("removeAudioFile called");
                  // The store is read again here because entries may have been added during the
                  // request. Index 0 is taken to be the uploaded entry.
                  JSONArray jArrSavedAudioRecordPath = RecordingStore.getSavedRecordings();


                  if (jArrSavedAudioRecordPath.length() > 0) {
                    jArrSavedAudioRecordPath.remove(0);
                  }

                  PrefsHelper.INSTANCE.putObject("savedAudioRecordingPaths", jArrSavedAudioRecordPath);
                  AppLogger.log(h_2.i("removeAudioFile jArrSavedAudioRecordPath: ", jArrSavedAudioRecordPath));

                } catch (Exception e) {
                  AppLogger.logError(e);
                }
              }
            } catch (Exception e) {
              AppLogger.logError(e);
            }
          }
        });
      }
    } catch (Exception e) {
      AppLogger.logError(e);
    }
  }
}
