/*
 * Walks an unknown phone through registration. Even through the login button, the OTP screen is
 * flagged as coming from register, and validation uses type "verify". The category screen refuses
 * an empty choice and must keep each recycled row's checked state in step with the adapter's
 * selected set. The account form checks name before email, links to the terms page, and on success
 * the backend stores a partner record. The app then shows the post-create screen and finishes on
 * OK.
 */
package com.selrezo.partner.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.hybridWebView.CommonWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.partner.fragments.CreateAccountFragment;
import app.partner.fragments.OtpFragment;
import app.partner.fragments.PostCreateAccountFragment;
import app.partner.fragments.PrimaryBusinessFragment;

/** S5 register, S6 new user, S8, S10, S11, S12, S13: an unknown phone goes through the OTP, the categories and the account form. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @After
    public void close() {
        TestApp.closeAll();
    }

    @Test
    public void unknownPhoneRegisters() {
        // 9000000009 is not a seed partner, so the login button still leads into registration.
        OtpFragment otp = (OtpFragment) Login.enterPhone(R.id.btn_login, "9000000009");
        assertTrue(otp.isFromRegister);
        Login.submit(otp, Login.server.otpFor("9000000009"));
        TestApp.waitUntil(() -> Login.top() instanceof PrimaryBusinessFragment);
        PrimaryBusinessFragment categories = (PrimaryBusinessFragment) Login.top();
        assertEquals("verify", Login.server.received("otp/validate").get(0).get("type"));

        categories.doneButton.performClick();
        assertEquals("Please select at least one category", Login.toast());
        // Lays out the rows, so the view holder for position 0 exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        CheckBox first = categories.categoriesRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_category);
        first.performClick();
        String firstName = first.getText().toString();
        // Scrolled to the end, each row (some reuse the checked one) shows its own category's state.
        categories.categoriesRecycler.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < categories.categoriesRecycler.getChildCount(); i++) {
            CheckBox row = (CheckBox) categories.categoriesRecycler.getChildAt(i);
            // The row's text is the failure message. Recycled rows must take their checked state
            // from categoryAdapter.selected, not keep the state of the row they were reused from.
            assertEquals(row.getText().toString(), categories.categoryAdapter.selected.contains(row.getText().toString()), row.isChecked());
        }
        categories.doneButton.performClick();
        TestApp.waitUntil(() -> Login.top() instanceof CreateAccountFragment);
        CreateAccountFragment form = (CreateAccountFragment) Login.top();

        Spanned notice = (Spanned) form.termsText.getText();
        // The first clickable span in the notice is the one that opens the terms page.
        ClickableSpan terms = notice.getSpans(0, notice.length(), ClickableSpan.class)[0];
        terms.onClick(form.termsText);
        Intent open = shadowOf(Login.start).getNextStartedActivity();
        assertEquals("https://www.acme.example/terms-and-condition?headerFalse=true", open.getStringExtra("webUrl"));
        // The web screen opened from the intent stays open rather than finishing at once.
        assertFalse(((CommonWebView) TestApp.start(open)).isFinishing());

        // The name is checked before the email, so an empty form reports only the name error.
        form.createButton.performClick();
        assertEquals("Please enter your full name", form.fullNameLayout.getError().toString());
        form.fullNameInput.setText("Sunil Rao");
        form.emailInput.setText("sunil.example");
        form.createButton.performClick();
        assertEquals("Please enter a valid email", form.emailLayout.getError().toString());
        form.emailInput.setText("sunil@example.com");
        form.createButton.performClick();
        // The backend keeps the created partner as JSON under the phone. The only checked category
        // must come first in services, and the city is sent as BANGALORE.
        TestApp.waitUntil(() -> Login.server.partner("9000000009") != null);
        JsonObject partner = JsonParser.parseString(Login.server.partner("9000000009")).getAsJsonObject();
        assertEquals("Sunil Rao", partner.get("name").getAsString());
        assertEquals("sunil@example.com", partner.get("email").getAsString());
        assertEquals(firstName, partner.getAsJsonArray("services").get(0).getAsString());
        assertEquals("BANGALORE", partner.get("city").getAsString());
        TestApp.waitUntil(() -> Login.top() instanceof PostCreateAccountFragment);
        // The post-create screen sits with exactly one back-stack entry under it.
        assertEquals(1, Login.start.getSupportFragmentManager().getBackStackEntryCount());

        Login.start.findViewById(R.id.btn_postcreate_ok).performClick();
        // OK on the post-create screen finishes the get-started activity.
        assertTrue(Login.start.isFinishing());
    }

    @Test
    public void registerButtonAsksForVerifyOtp() {
        OtpFragment otp = (OtpFragment) Login.enterPhone(R.id.tv_register, "9000000009");
        assertTrue(otp.isFromRegister);
        // The register button asks for a "verify" OTP from the first send.
        assertEquals("verify", Login.server.received("otp/send").get(0).get("type"));
    }
}
