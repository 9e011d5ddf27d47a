/*
 * Keeps one app-wide toast built on the application object; recreate cancels the current toast so
 * that it leaves the screen at once, then stores a fresh one for later messages.
 */
package app.partner.util;

import android.content.Context;
import android.widget.Toast;

import com.selrezo.partner.app.AppController;

public class CustomToast extends Toast {
    public static CustomToast toast = new CustomToast(AppController.instance);

    public CustomToast(Context context) {
        super(context);
    }

    public static CustomToast getToast() {
        return toast;
    }

    public static CustomToast recreate() {
        Toast current = toast;
        if (current != null) {
            current.cancel();
        }
        toast = null;
        CustomToast customToast = new CustomToast(AppController.instance);
        toast = customToast;
        return customToast;
    }
}
