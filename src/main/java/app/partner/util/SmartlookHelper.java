/*
 * Wraps the Smartlook session-recording SDK behind static calls. Its settings are parsed once,
 * when the class loads, from JSON stored under the smart_look_data preference. The resulting
 * disabled flag gates setup, starting and stopping alike. startRecording and stopRecording each
 * report the dashboard session URL as a tracking event.
 */
package app.partner.util;

import android.content.Context;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrezo.partner.R;
import com.selrezo.partner.models.SmartLook;
import com.smartlook.sdk.smartlook.Smartlook;
import com.smartlook.sdk.smartlook.SmartlookBase;
import com.smartlook.sdk.smartlook.core.api.annotation.RenderingMode;

import java.util.HashMap;
import java.util.Map;

public final class SmartlookHelper{

  public static final SmartlookHelper INSTANCE = new SmartlookHelper();

  public static final SmartLook config =
        new Gson().fromJson(PrefsHelper.INSTANCE.spGet("smart_look_data", ""),
            new TypeToken<SmartLook>(){}.getType());
  /**
   * Only a parsed config with enabled set to false disables recording; a null config leaves it on.
   * Because the field is static final, a later change to the preference takes effect only in a new
   * process.
   */
  public static final boolean disabled = config != null && !config.getEnabled();

  public static SmartLook getConfig() {
    return config;
  }

  public static final void setup(Context context) {
    if (disabled) return;
    try {
      // A project key from the config wins, trimmed of surrounding spaces; without one, the key
      // bundled in the app resources is used.
      String key = config != null && config.getProjectKey() != null
          ? config.getProjectKey().trim() : null;

      if (key == null) {
        key = context.getString(R.string.smart_look_sdk_key);
      }

      Smartlook.SetupOptionsBuilder setupOptionsBuilder =
          new Smartlook.SetupOptionsBuilder(key).setFps(10).setExperimental(true).useAdaptiveFramerate(true).
              setRenderingMode(RenderingMode.NATIVE);
      // WebView is taken off the SDK's blacklisted classes before setup is called.
      SmartlookBase.unregisterBlacklistedClass(WebView.class);
      SmartlookBase.setup(setupOptionsBuilder.build());
      String userId = PrefsHelper.INSTANCE.getUserId();
      // A null or blank stored user id is reported as NOT_LOGGED_IN, so sessions still carry an
      // identifier.
      SmartlookBase.setUserIdentifier(userId != null && !userId.trim().isEmpty() ? userId : "NOT_LOGGED_IN");

    } catch (Throwable t) {
      AppLogger.logInfo(t.getMessage());
    }
  }

  public static final void startRecording(String screenName, String subScreenName, boolean restart) {
    // restart=true only stops a running recording and returns; it does not start a new one.
    if (restart) {
      stopRecording();
      return;
    }
    if (SmartlookBase.isRecording() || disabled) return;

    try {
      if (SmartlookBase.isRecording() || disabled) return;

      SmartlookBase.startRecording();
      HashMap<String, String> params = new HashMap<>();
      String sessionUrl = SmartlookBase.getDashboardSessionUrl(true);
      params.put("sessionUrl", sessionUrl);
      if (screenName != null) {
        params.put("screenName", screenName);
      }
      if (subScreenName != null) {
        params.put("subScreenName", subScreenName);
      }

      AppUtils.INSTANCE.trackEvent("smartlook","smartlook_recording_started",params);

    } catch (Throwable e) {
      AppLogger.logInfo(e.getMessage());
    }
  }

  public static final void stopRecording() {
    // Unlike startRecording, nothing here is wrapped in a try, so an SDK exception reaches the
    // caller.
    if (!SmartlookBase.isRecording() || disabled) return;
    SmartlookBase.stopRecording();
    Map<String, String> params = new HashMap<>();
    String sessionUrl = SmartlookBase.getDashboardSessionUrl(true);
    params.put("sessionUrl", sessionUrl);

    AppUtils.INSTANCE.trackEvent("smartlook", "smartlook_recording_stopped", params);
  }

  // Bits of mask mark the arguments that take their default value
  public static void startRecording(String screenName, String subScreenName, boolean restart, int mask) {
    // For mask 5 (bits 1 and 4), screenName becomes null and restart becomes false, while
    // subScreenName keeps the value passed in.
    if ((mask & 1) != 0) {
      screenName = null;
    }
    if ((mask & 2) != 0) {
      subScreenName = null;
    }
    if ((mask & 4) != 0) {
      restart = false;
    }
    startRecording(screenName, subScreenName, restart);
  }
}
