/*
 * Checks the profile screen opened from the menu in two stages. First it shows what the default
 * shared preferences and the logged-in phone number already hold, hiding the email and
 * business-name rows whose values are missing. Then it shows the profile the backend returns once
 * the IO work runs. The IO scheduler is swapped for a TestScheduler so the network answer is held
 * back until triggerActions, which lets both stages be asserted in order on one screen.
 */
package com.selrezo.partner.menu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** P2 the partner profile: the cached prefs at once, then the stand-in's answer; empty fields hidden. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * RxJavaPlugins is global to the JVM, so without this reset the swapped IO scheduler would
     * leak into later tests and hold their network calls forever.
     */
    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    @Test
    public void showsCachedPrefsThenTheServerProfile() {
        Menu.open("9000000001");
        // Removing the email key guarantees the cached stage has no email at all, so the hidden
        // email row is tested against an absent value.
        PreferenceManager.getDefaultSharedPreferences(TestApp.context()).edit()
                .putString("userFullName", "Ravi").remove("userEmail").commit();
        TestScheduler io = new TestScheduler();
        // Must be installed before the screen opens, because the IO scheduler is looked up when
        // the screen subscribes to its profile request.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        Activity profile = Menu.openScreen(R.id.tv_menu_profile);
        TextView name = profile.findViewById(R.id.tv_profile_name);
        TextView email = profile.findViewById(R.id.tv_profile_email);
        TextView business = profile.findViewById(R.id.tv_profile_businessname);
        assertEquals("Hi Ravi", name.getText().toString());
        assertEquals("9000000001", ((TextView) profile.findViewById(R.id.tv_profile_phonenumber)).getText().toString());
        assertEquals(View.GONE, email.getVisibility());
        // Both the value and its label row are hidden when the cached value is missing.
        assertEquals(View.GONE, profile.findViewById(R.id.tvEmail).getVisibility());
        assertEquals(View.GONE, business.getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.tvBusinessName).getVisibility());

        // Runs the queued request, then polls the main looper until the business row turns
        // visible, which only happens once the backend's answer has been applied.
        io.triggerActions();
        TestApp.waitUntil(() -> business.getVisibility() == View.VISIBLE);
        assertEquals("Hi Ravi Kumar", name.getText().toString());
        assertEquals("ravi.kumar@example.com", email.getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tvEmail).getVisibility());
        assertEquals("Kumar Home Services", business.getText().toString());
    }
}
