/*
 * Uploads the oldest saved audio recording as a multipart request and, on a 200 reply, removes it
 * from the saved list. uploadAudioFile reads the first entry of the list kept by RecordingStore
 * and skips it while its isRecording flag is true. It then builds the file part plus the form
 * fields from createPartMap and sends the request on the io scheduler, with the result handled on
 * the main thread. On any other reply the failure is logged and shown in a red toast, and the
 * entry stays first in the list, so the next call uploads the same file again.
 */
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

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AudioUploader {

  // Support Functions
  public static final Map<String, RequestBody> createPartMap(String leadId) {
    // Builds the text fields sent beside the file: the lead id as parentId plus three fixed
    // values. If anything throws, an empty map is returned and the upload goes out without these
    // fields.
    try {
      RequestBody parentId =  RequestBody.create(MultipartBody.FORM, leadId);

      RequestBody parentType = RequestBody.create(MultipartBody.FORM, "CHECKPOINT_HS");
      RequestBody context = RequestBody.create(MultipartBody.FORM, "INSPECTION_RECORDING");
      RequestBody mimeType = RequestBody.create(MultipartBody.FORM, "audio/aac");

      HashMap<String, RequestBody> partMap = new HashMap<>();

      partMap.put("parentId", parentId);
      partMap.put("parentType", parentType);
      partMap.put("context", context);
      partMap.put("mimeType", mimeType);

      AppLogger.log("createPartMap partMap = " + partMap);

      return partMap;
    } catch (Exception e) {
      AppLogger.logError(e);
      return new HashMap<>();
    }
  }

  public static final void uploadAudioFile() {
    try {
      AppLogger.log("startAudioFileUpload called");
      JSONArray jArrSavedAudioRecordPath = RecordingStore.getSavedRecordings();

      // Each call handles only the first entry, and an empty list does nothing.
      if (jArrSavedAudioRecordPath.length() > 0) {
        JSONObject jObjAudioRecordingInfo = jArrSavedAudioRecordPath.getJSONObject(0);
        boolean isRecording = jObjAudioRecordingInfo.getBoolean("isRecording");

        AppLogger.log("startAudioFileUpload isRecording : " + isRecording);

        // The first entry is still being written, so its upload waits for a later call made after
        // its flag is cleared.
        if (isRecording) {
          return;
        }

        String leadId = jObjAudioRecordingInfo.getString("leadId");
        String filePath = jObjAudioRecordingInfo.getString("audioFilePath");

        File file = new File(filePath);
        long fileSizeInBytes = file.length();
        // Integer division truncates: a 1,572,864-byte file (1.5 MB) logs as 1. The value is used
        // only for logging.
        long fileSizeInMb = fileSizeInBytes / (1024 * 1024);

        AppLogger.log("startAudioFileUpload leadId : " + leadId + ", fileSizeInMb" + ": " + fileSizeInMb);
        AppLogger.log("startAudioFileUpload filePath : " + filePath);

        String fileName = file.getName();
        String contentType = "audio/aac";

        // The part's content type is the same audio/aac value that createPartMap sends as
        // mimeType.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData(
                "file",
                fileName,
                RequestBody.create(MediaType.parse(contentType), file)
        );

        Map<String, RequestBody> partMap = AudioUploader.createPartMap(leadId);


        Single<Response<ResponseBody>> call = RetrofitClient.createRetrofit()
                .create(ApiService.class)
                .uploadFile(ApiUrls.assetUrl, filePart, partMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());


        Context context = AppController.instance.getApplicationContext();
        call.subscribe(new BaseObserver<Response<ResponseBody>>(context, false, null) {
          @Override
          public void onError(Throwable e) {
            super.onError(e);

            AppLogger.logThrowable(e);
          }

          @Override
          public void handleResponse(Response<ResponseBody> response) {
            try {
              AppLogger.log("startAudioFileUpload onResponse response = " + response);

              if (response != null) {
                int responseCode = response.code();
                boolean responseStatus = response.isSuccessful();
                AppLogger.log("startAudioFileUpload onResponse responseStatus: " + responseStatus + " " +
                        "responseCode " + responseCode);

                // Only a successful status that is exactly 200 counts. For example, a 201 reply is
                // successful but still takes this path and keeps the entry.
                if (!(responseStatus && responseCode == 200)) {
                  // An error status carries its text in errorBody; a 2xx may carry no body at all.
                  ResponseBody body = responseStatus ? response.body() : response.errorBody();
                  String errorString = TAG +
                          ", startAudioFileUpload response: " +
                          "Message:" + response.message() +
                          ", Response was not 200 :" + (body != null ? body.string() : "");

                  Exception exception = new Exception(errorString);
                  AppLogger.logError(exception);


                  String message = response.message();

                  // Falls back to a generic text when the HTTP reason phrase is empty.
                  if (TextUtils.isEmpty(message)) {
                    message = "Something went wrong. Please try again";
                  }

                  AppUtils.INSTANCE.showRedToast(message);
                  return;
                }

                try {
                  AppLogger.log("removeAudioFile called");
                  // Re-reads the stored list instead of reusing the one read before sending, so
                  // entries added while the request ran are kept. It then removes index 0, the
                  // position the uploaded entry was read from.
                  JSONArray jArrSavedAudioRecordPath = RecordingStore.getSavedRecordings();


                  if (jArrSavedAudioRecordPath.length() > 0) {
                    jArrSavedAudioRecordPath.remove(0);
                  }

                  // Writes the list back under the same key that RecordingStore reads.
                  PrefsHelper.INSTANCE.putString("savedAudioRecordingPaths", jArrSavedAudioRecordPath.toString());
                  AppLogger.log("removeAudioFile jArrSavedAudioRecordPath: " + jArrSavedAudioRecordPath);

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
