/*
 * Shows a non-cancelable dialog whose only exit is the allow text. Tapping it opens this app's
 * notification settings screen and then dismisses the dialog.
 */
package app.partner.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrezo.partner.R;

public class NotificationPermissionDialog extends AppSupportBase implements View.OnClickListener {

    public TextView allowText;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Back presses and outside taps do not close the dialog, so the user has to tap allow.
        this.setCancelable(false);
        rootView = inflater.inflate(R.layout.fragment_notification_disabled_dialog, container, false);
        allowText = rootView.findViewById(R.id.allowTextView);
        allowText.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.allowTextView) {
            // open the system notification settings of this app
            Activity activity = getActivity();
            Intent intent = new Intent();
            // The package and uid extras serve older Android releases and the
            // android.provider.extra.APP_PACKAGE extra serves newer ones, so one intent works on
            // both.
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
            activity.startActivity(intent);
            dismiss();
        }
    }
}
