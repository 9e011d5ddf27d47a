/*
 * Base for the app's activities, sharing fragment stack helpers, keyboard helpers and back
 * handling. addFragment and popFragment keep the tracked fragments list in step with the support
 * back stack, and onBackPressed relies on that pairing. The back handler first treats the tabs of
 * MainActivity specially, then finishes or pops based on the back stack count. Lifecycle hooks log
 * a notification open event when the launch extras carry a route, register the activity as the API
 * helper between onStart and onStop, and start Smartlook recording when the subclass's screen name
 * matches an enabled entry in the remote config.
 */
package app.listeners;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selrezo.partner.R;
import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.app.AppController;
import com.selrezo.partner.models.EligibleModel;
import com.selrezo.partner.models.SmartLook;
import com.selrezo.partner.models.SubScreenModel;
import com.smartlook.sdk.smartlook.SmartlookBase;

import app.callback.ScreenNameProvider;
import app.partner.fragments.HomeFragment;
import app.partner.fragments.MenuFragment;
import app.partner.fragments.PaymentHistoryFragment;
import app.partner.util.AppLogger;
import app.partner.util.AppUtils;
import app.partner.util.SmartlookHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class BaseActivity extends AppCompatActivity implements ScreenNameProvider {
    public static final String TAG = BaseActivity.class.getName();
    /**
     * Holds only fragments added by addFragment. popFragment and Back remove the last one as they
     * pop the back stack, so list order must follow commit order.
     */
    public List<Fragment> fragments = new ArrayList<>();

    public Dialog dialog;

    /**
     * Compared in onStart with each active Smartlook screen's name to decide whether recording
     * starts.
     */
    public abstract String getScreenName();

    /**
     * Adds on top of the container rather than replacing, with a back stack entry named by tag.
     * Any exception is logged and not rethrown.
     */
    public void addFragment(int layoutId, Fragment fragment, String tag) {
        try {


            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(layoutId, fragment);
            transaction.addToBackStack(tag);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragments.add(fragment);
            transaction.commit();

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(BaseActivity.this.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * The view is focused before showSoftInput, since the input method opens for the focused view.
     */
    public void showSoftKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        view.requestFocus();
        if (inputManager != null) {
            inputManager.showSoftInput(view, 0);
        }
    }

    /**
     * Pops one level in one of three ways. If fragments tracked by addFragment remain, the last
     * one is dropped and the back stack popped. If none are tracked but the back stack has at
     * least 2 entries, only the back stack is popped. Otherwise nothing is popped and an exception
     * is logged, so with 1 entry and an empty list the last fragment stays.
     */
    public void popFragment() {
        try {
            int count = fragments.size();
            if (count > 0) {
                fragments.remove(count - 1);
                getSupportFragmentManager().popBackStack();
            } else if (getSupportFragmentManager() != null && getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                AppLogger.v("all fragment is removed from backstack");
                AppLogger.logException(new Exception("POP_BACK_STACK"));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Fragments shown here never enter the tracked list. With addToBackStack true the fragment is
     * added under an entry always named "MenuFragment". With false it replaces the container's
     * content and no back entry is made. A null Boolean fails on unboxing, and that exception is
     * logged.
     */
    public void showFragment(int layoutId, Fragment fragment, Boolean addToBackStack) {
        try {


            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            if (addToBackStack) {
                transaction.add(layoutId, fragment);
                transaction.addToBackStack("MenuFragment");
            } else {
                transaction.replace(layoutId, fragment);
            }
            transaction.commit();

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * On MainActivity the loop runs first. With the new leads tab visible, finding a Home,
     * PaymentHistory or Menu fragment selects item1 and ends the handler. Otherwise a
     * PaymentHistory or Menu fragment selects item2 and ends it. If neither case returns, the
     * support back stack count decides what happens.
     */
    @Override
    public void onBackPressed() {
        try {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                System.out.println("onBackPress fragments : " + fragment);
                if (this instanceof MainActivity) {
                    if (((MainActivity) this).newLeadsTabVisible) {
                        if (fragment instanceof HomeFragment || fragment instanceof PaymentHistoryFragment || fragment instanceof MenuFragment) {
                            ((MainActivity) this).bottomNavigation.setSelectedItemId(R.id.action_item1);

                            return;
                        }
                    } else if (fragment instanceof HomeFragment) {
                        // This pops the framework fragment manager, not the support one, and the
                        // loop goes on to the next fragment.
                        getFragmentManager().popBackStack();
                    } else if (fragment instanceof PaymentHistoryFragment || fragment instanceof MenuFragment) {
                        ((MainActivity) this).bottomNavigation.setSelectedItemId(R.id.action_item2);
                        return;
                    }
                }
            }
            // Example: with 1 entry the activity finishes rather than leaving an empty container.
            // With 3 entries one is popped. With 0 the default handling runs.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                finish();
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                // popFragment drops the tracked list's last fragment as it pops.
                popFragment();
            }else{
                super.onBackPressed();
            }
            System.out.println("onBackPressed frag count " + getSupportFragmentManager().getBackStackEntryCount());
        } catch (Exception e) {
            AppLogger.logException(e);

        }
    }

    /**
     * Logs a notification open event only when the extras hold a non-empty "route". The value of
     * "messageType" is passed as both route arguments, and "uniqueCode" as the push id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("route"))) {

            String pushId = bundle.getString("uniqueCode");
            String route = bundle.getString("messageType");
            AppUtils.handleNotificationEvent(getString(R.string.notification_open), route, route, pushId, this);

        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Sets this activity as the API helper for as long as it is started. onStop clears it.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppController.getInstance().setApiHelper(this);
        String screenName = getScreenName();
        // Recording is only considered when the helper is not disabled and no recording is
        // running, so a running recording is never restarted.
        if (!SmartlookHelper.disabled && !SmartlookBase.isRecording()) {
            SmartLook smConfig = SmartlookHelper.getConfig();

            // first enabled screen whose name matches this activity's screen
            EligibleModel selectedMainItem = null;
            if (smConfig != null) {
                Iterable<EligibleModel> screens = smConfig.getActiveScreens();
                if ((screens != null)) {
                    for (EligibleModel screen : screens) {
                        if (Objects.equals(screen.getAName(), screenName) && screen.getSmEnable()) {
                            selectedMainItem = screen;
                            break;
                        }
                    }
                }
            }

            // A matched screen with sub-screens starts recording only if one sub-screen passes the
            // name and enabled test, and uses that sub-screen's values. A matched screen without
            // sub-screens starts with its own values and a null sub-screen.
            if (selectedMainItem != null) {
                if (selectedMainItem.getSubScreens() != null) {
                    SubScreenModel selectedSubMainItem = null;
                    for (SubScreenModel subScreen : selectedMainItem.getSubScreens()) {
                        if (Objects.equals(subScreen.getName(), "") && subScreen.getEnabled()) {
                            selectedSubMainItem = subScreen;
                            break;
                        }
                    }
                    if (selectedSubMainItem == null) {
                        return;
                    }
                    SmartlookHelper.startRecording(selectedMainItem.getEn(), selectedSubMainItem.getEn(), selectedSubMainItem.getEndRecording());
                } else {
                    SmartlookHelper.startRecording(selectedMainItem.getEn(), null, selectedMainItem.getEndRecording());
                }
            }
        }
    }

    /**
     * After this runs, the API helper is null until some activity's onStart sets it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppController.getInstance().setApiHelper(null);
    }

    /**
     * The menu key returns false without calling super, so the default menu handling does not run
     * for it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLogger.v("onKeyDown" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
