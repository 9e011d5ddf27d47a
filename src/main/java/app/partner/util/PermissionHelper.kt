/*
 * Checks whether the app may post notifications and, when asked, sends the user to grant that.
 */
package app.partner.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat

/**
 * The permission the sticky job-summary notification needs: posting notifications.
 */
object PermissionHelper {
    @JvmField
    val lazyInstance: Lazy<PermissionHelper> = lazy { PermissionHelper }

    /**
     * Returns true while notifications are still off, so the caller keeps asking. With request
     * set it asks for them: the runtime permission on Android 13 and later, otherwise (or with
     * openSettings) the app's notification settings.
     */
    fun checkPermission(activity: Activity, request: Boolean, openSettings: Boolean): Boolean {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            // False means nothing more to do, whatever request and openSettings say.
            return false
        }
        if (request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !openSettings) {
                // Request code 1 is what the activity receives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
            } else {
                val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                intent.putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
                activity.startActivity(intent)
            }
        }
        // True even right after asking, since the answer arrives later.
        return true
    }
}
