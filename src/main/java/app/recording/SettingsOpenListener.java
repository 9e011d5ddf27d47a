/*
 * Handles the permission dialog's button: it dismisses the dialog, then starts the system app
 * details settings screen for a fixed package name, using the activity passed in at construction.
 */
package app.recording;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class SettingsOpenListener implements DialogInterface.OnClickListener {
  public final Activity activity;

  public SettingsOpenListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", "com.selrezo.partner", null);
    intent.setData(uri);
    activity.startActivity(intent);
  }
}
