/*
 * Opens wallet screens from the menu and checks what they show. The wallet balance screen has
 * three labelled tabs. The financial details screen fills the company's account fields from the
 * backend answer and stores two of them in the default shared preferences. When the backend
 * reports an unknown company, the error comes as a toast on the red capsule background.
 */
package com.selrezo.partner.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** W1 wallet balance and W4 financial and bank details, opened from the menu. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void walletShowsItsThreeTabs() {
        Menu.open("9000000001");
        // Menu.openScreen returns the started activity, so the tab layout is looked up on it
        // directly.
        TabLayout tabs = Menu.openScreen(R.id.rl_menu_walletbalance).findViewById(R.id.tablayout_common);
        assertEquals(3, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(0).getText());
        assertEquals("Recharges", tabs.getTabAt(1).getText());
        assertEquals("Penalties", tabs.getTabAt(2).getText());
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void financialDetailsShowsAndStoresTheCompanyAccount() {
        Menu.open("9000000001");
        Activity details = Menu.openScreen(R.id.tv_menu_financial_detail);
        // The account number starts empty, so waiting for it to fill means the answer has been
        // applied to the screen.
        TestApp.waitUntil(() -> !text(details, R.id.tv_financial_account_number).isEmpty());
        assertEquals("50100012345678", text(details, R.id.tv_financial_account_number));
        assertEquals("HDFC0001234", text(details, R.id.tv_financial_ifsc));
        assertEquals("29ABCDE1234F1Z5", text(details, R.id.tv_financial_gst));
        assertEquals("ABCDE1234F", text(details, R.id.tv_financial_pan));
        assertEquals("12 MG Road, Bangalore 560001", text(details, R.id.tv_financial_address));
        // Besides showing them, the screen writes the IFSC code and the address to preferences
        // under these keys.
        assertEquals("HDFC0001234", PreferenceManager.getDefaultSharedPreferences(TestApp.context()).getString("companyIFSCCode", null));
        assertEquals("12 MG Road, Bangalore 560001", PreferenceManager.getDefaultSharedPreferences(TestApp.context()).getString("companyAddress", null));
    }

    @Test
    public void financialDetailsFailingAnswerShowsRedToast() {
        Menu.open("9000000001");
        // Overwriting companyId before the screen opens makes its request name a company the
        // backend does not have.
        PreferenceManager.getDefaultSharedPreferences(TestApp.context()).edit().putString("companyId", "C999").commit();
        // Counted before opening, so the wait passes only for a toast shown by this screen.
        int shown = ShadowToast.shownToastCount();
        Menu.openScreen(R.id.tv_menu_financial_detail);
        TestApp.waitUntil(() -> ShadowToast.shownToastCount() > shown);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.textToShow);
        assertEquals("Company not found", toast.getText().toString());
        Drawable background = toast.getBackground();
        // getCreatedFromResId tells which drawable resource the background came from, which is how
        // the red styling is checked.
        assertEquals(R.drawable.red_capsule_shape, shadowOf(background).getCreatedFromResId());
    }
}
