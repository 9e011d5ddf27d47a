/*
 * Hosts the partner's home screen around a bottom navigation bar whose BottomNavListener is given
 * this activity to switch tab content. onCreate picks the first tab from the launch intent and may
 * open a lead's details on top. It also starts a one-shot Firebase Realtime Database read, asks
 * for the last known location and may show the notification dialog. The Play in-app update methods
 * rely on appUpdateManager, which is created in onCreate, so they must not be called before it.
 */
package com.selrezo.partner.activities;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.selrezo.partner.R;
import com.selrezo.partner.app.AppController;
import com.selrezo.partner.hybridWebView.LeadDetailsWebActivity;

import app.callback.CompletionCallback;
import app.listeners.BaseActivity;
import app.listeners.BottomNavListener;
import app.listeners.ConfirmDialogListener;
import app.listeners.LocationSuccessListener;
import app.listeners.RemoteConfigListener;
import app.listeners.StickyPermissionDialogListener;
import app.partner.fragments.MenuFragment;
import app.partner.util.AppLogger;
import app.partner.util.PermissionHelper;
import app.partner.util.PrefsHelper;

/**
 * Home shell: the bottom navigation swaps My Jobs, New Leads, payment history and the dashboard
 * page in the container. The New Leads item shows only while there are pending leads.
 */
public class MainActivity extends BaseActivity implements CompletionCallback {

    /**
     * Passed to startUpdateFlowForResult so the update flow's result can be told apart from other
     * activity results.
     */
    public static final int UPDATE_REQUEST_CODE = 101;

    /**
     * Mirrors the last value given to setNewLeadsTabEnabled.
     */
    public boolean newLeadsTabVisible;
    public BottomNavigationView bottomNavigation;
    /**
     * Starts at My Jobs (action_item2), matching the default selection in onCreate.
     * setNewLeadsTabEnabled compares it with action_item1.
     */
    public int selectedTabId = R.id.action_item2;
    public AppUpdateManager appUpdateManager;

    @Override
    public String getScreenName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomNavigation = findViewById(R.id.bottom_navigation);
        // Registered before any setSelectedItemId call below, so the first selection reaches the
        // listener and loads that tab.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavListener(this));
        // Created here because checkForUpdateAvailability and monitorUpdateProgress both use it.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // deepLink NEW_LEADS opens the New Leads tab; anything else, MY_JOBS included, opens My
        // Jobs. A leadId opens that lead's details on top.
        if ("NEW_LEADS".equals(getIntent().getStringExtra("deepLink"))) {
            // The New Leads item is made visible before it is selected.
            setNewLeadsTabEnabled(true);
            bottomNavigation.setSelectedItemId(R.id.action_item1);
        } else {
            bottomNavigation.setSelectedItemId(R.id.action_item2);
        }
        // Checked separately from deepLink, so a lead can open over either tab.
        String leadId = getIntent().getStringExtra("leadId");
        if (leadId != null) {
            startActivity(new Intent(this, LeadDetailsWebActivity.class).putExtra("leadId", leadId));
        }

        try {
            // A single-value read of the database root. RemoteConfigListener gets this activity so
            // it can act on the snapshot. An exception thrown while starting the read is only
            // logged.
            AppController.getInstance().firebaseDatabase.getReference()
                    .addListenerForSingleValueEvent(new RemoteConfigListener(this));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            // Exceptions from getting the client or starting the request are logged and skipped. A
            // null last location still counts as a success and reaches the listener.
            LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                    .addOnSuccessListener(new LocationSuccessListener(this));
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // Asked while notifications are off, until a click on Allow finds them on.
        if (PrefsHelper.INSTANCE.getBoolean("askStickyPermission", true)
                && PermissionHelper.lazyInstance.getValue().checkPermission(this, false, false)) {
            // Allow is the only button, and StickyPermissionDialogListener gets this activity to
            // handle it. Dismissing the dialog leaves the preference as it was.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.sticky_permission_message)
                    .setPositiveButton(R.string.allow, new StickyPermissionDialogListener(this))
                    .show();
        }
    }

    /**
     * Shows or hides the New Leads item. Hiding it while it is the selected tab moves to My Jobs.
     */
    public void setNewLeadsTabEnabled(boolean enabled) {
        // Hiding the selected tab switches to My Jobs, so the bar never keeps a hidden item as
        // current. Showing the item never changes the selection.
        newLeadsTabVisible = enabled;
        bottomNavigation.getMenu().findItem(R.id.action_item1).setVisible(enabled);
        if (!enabled && selectedTabId == R.id.action_item1) {
            bottomNavigation.setSelectedItemId(R.id.action_item2);
        }
    }

    /**
     * Starts the flexible update flow when Play has an update that allows it.
     */
    public void checkForUpdateAvailability() {
        // Asynchronous, and only a success listener is attached, so a failed Play lookup does
        // nothing.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // Both checks are needed. An available update that allows only the immediate type
                // starts nothing here.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    try {
                        // A SendIntentException only means the flow could not be launched. It is
                        // logged and the update is skipped for now.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE,
                                MainActivity.this, UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        AppLogger.logException(e);
                    }
                }
            }
        });
    }

    /**
     * Once the update is downloaded, asks to restart into it (ConfirmDialogListener).
     */
    public void monitorUpdateProgress() {
        // States other than DOWNLOADED are ignored. The listener has to be registered while the
        // download runs for that state to reach it.
        appUpdateManager.registerListener(new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    // Not cancelable, so the only way out is restarting through
                    // ConfirmDialogListener.
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(R.string.update_downloaded)
                            .setPositiveButton(R.string.restart, new ConfirmDialogListener(MainActivity.this))
                            .setCancelable(false)
                            .show();
                }
            }
        });
    }

    /**
     * The hamburger of every tab opens the menu on top of the current tab.
     */
    @Override
    public void onDone() {
        // A new MenuFragment is created on every call.
        showFragment(R.id.container, new MenuFragment(), true);
    }
}
