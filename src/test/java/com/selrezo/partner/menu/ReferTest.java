/*
 * Drives the refer screen against a fake contacts provider with two entries. It checks the list,
 * the name filter and the running count on the share button, then the service-type chooser that
 * posts the picked contacts and services to the backend. openRefer must run first in every test,
 * since it sets the refer field the helpers read. rows and check read only rows currently laid out
 * in the RecyclerView, and chooseServices returns the dialog found by its fragment tag.
 */
package com.selrezo.partner.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.activities.ReferAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import app.partner.fragments.ChooseServiceTypeFragment;

/** P3 pick phone contacts to refer, P4 share them with their service types. */
@RunWith(RobolectricTestRunner.class)
public class ReferTest {

    /** The phone's contacts provider holding two contacts; the filter URI matches names containing the query. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A URI with a "filter" path segment is a name search whose query is its last segment,
            // lowercased. Otherwise the filter is empty, which every name contains, so both rows
            // come back. For example, a query ending in "/filter/kav" keeps only the second row.
            String filter = uri.getPathSegments().contains("filter") ? uri.getLastPathSegment().toLowerCase() : "";
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            for (String[] row : new String[][]{{"Suresh Nair", "9811111111"}, {"Kavya Menon", "9822222222"}}) {
                // Matching is a case-insensitive substring test on the display name, and rows keep
                // their fixed order.
                if (row[0].toLowerCase().contains(filter)) cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Reassigned after a rotation, because the recreated activity is a new instance.
     */
    private ReferAppActivity refer;

    /** Opens Refer from the menu with READ_CONTACTS granted (Dexter finds it granted), and waits out the 3 s shimmer. */
    private void openRefer() {
        Menu.open("9000000001");
        // Registered under the contacts authority, so the activity's ContactsContract queries
        // reach PhoneContacts instead of an empty provider.
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        // Granting before the screen opens means the permission check passes without a dialog the
        // test would have to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        refer = (ReferAppActivity) Menu.openScreen(R.id.rl_referral);
        // Advances the main looper's clock by 3 s, running the delayed posts that end the loading
        // placeholder and fill the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The contacts shown, name -> row. */
    private TreeMap<String, View> rows() {
        // A short idle lets the RecyclerView rebind after a filter change or a click before its
        // children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A TreeMap sorts by name, so keySet().toString() is alphabetical whatever order the
        // adapter uses. Two rows with the same name would collapse into one entry.
        TreeMap<String, View> rows = new TreeMap<>();
        for (int i = 0; i < refer.recyclerView.getChildCount(); i++) {
            View row = refer.recyclerView.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.textView6)).getText().toString(), row);
        }
        return rows;
    }

    private void check(String name) {
        // Throws NullPointerException if no laid-out row has that name.
        rows().get(name).findViewById(R.id.checkbox).performClick();
    }

    private ChooseServiceTypeFragment chooseServices() {
        refer.shareButton.performClick();
        // Runs the pending fragment transaction; without it findFragmentByTag would still return
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        return (ChooseServiceTypeFragment) refer.getSupportFragmentManager().findFragmentByTag("choose_service_fragment");
    }

    private static String toast() {
        // Reads the custom toast layout's textToShow view; it fails if no toast has been shown
        // yet.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textToShow)).getText().toString();
    }

    @Test
    public void listsFiltersChecksAndSharesContactsWithServices() {
        openRefer();
        assertEquals("[Kavya Menon, Suresh Nair]", rows().keySet().toString());
        // Typing "kav" leaves one row, and clearing the text brings both back before any box is
        // checked.
        refer.usernameEditText.setText("kav");
        assertEquals("[Kavya Menon]", rows().keySet().toString());
        refer.usernameEditText.setText("");
        check("Suresh Nair");
        // The share button's label counts the checked contacts: 1 after one click, 2 after two.
        assertEquals("Proceed(1)", refer.shareButton.getText().toString());
        check("Kavya Menon");
        assertEquals("Proceed(2)", refer.shareButton.getText().toString());

        ChooseServiceTypeFragment dialog = chooseServices();
        RecyclerView services = dialog.recyclerView;
        // Picks the services at positions 0 and 3 of the chooser list, which the body assertion
        // below expects as cleaning and plumbing.
        services.getChildAt(0).findViewById(R.id.cb_plan).performClick();
        services.getChildAt(3).findViewById(R.id.cb_plan).performClick();
        dialog.shareButton.performClick();
        // The dialog removes itself only after a successful share, so its absence marks the
        // request as done.
        TestApp.waitUntil(() -> refer.getSupportFragmentManager().findFragmentByTag("choose_service_fragment") == null);
        assertEquals("2 contacts shared", toast());
        JsonArray sent = JsonParser.parseString(Menu.server.lastBody("partnerReference/P1001")).getAsJsonArray();
        List<String> got = new ArrayList<>();
        for (int i = 0; i < sent.size(); i++) {
            JsonObject contact = sent.get(i).getAsJsonObject();
            got.add(contact.get("name").getAsString() + " " + contact.get("phone").getAsString() + " " + contact.get("serviceTypes"));
        }
        // Sorting makes the comparison independent of the order in which the contacts were sent.
        got.sort(null);
        assertEquals("[Kavya Menon 9822222222 [\"Cleaning Service\",\"Plumbing Service\"], "
                + "Suresh Nair 9811111111 [\"Cleaning Service\",\"Plumbing Service\"]]", got.toString());
    }

    /** The service chooser outlives a rotation with the contacts it was opened for. */
    @Test
    public void chooserRecreatedByARotationSharesItsContacts() {
        openRefer();
        check("Suresh Nair");
        chooseServices();
        // Destroys and rebuilds the activity, as a rotation does; the fragment manager restores
        // the dialog under the same tag.
        refer = (ReferAppActivity) TestApp.controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ChooseServiceTypeFragment dialog = (ChooseServiceTypeFragment) refer.getSupportFragmentManager().findFragmentByTag("choose_service_fragment");
        dialog.recyclerView.getChildAt(0).findViewById(R.id.cb_plan).performClick();
        dialog.shareButton.performClick();
        // Waits for the body itself rather than the dialog closing, since the restored dialog must
        // still know the one checked contact.
        TestApp.waitUntil(() -> Menu.server.lastBody("partnerReference/P1001") != null);
        // Compared as an exact string, so field order and the absence of whitespace in the body
        // matter.
        assertEquals("[{\"name\":\"Suresh Nair\",\"phone\":\"9811111111\",\"serviceTypes\":[\"Cleaning Service\"]}]",
                Menu.server.lastBody("partnerReference/P1001"));
    }

    @Test
    public void sharingWithNoServiceChosenAsksForOneAndSendsNothing() {
        openRefer();
        check("Suresh Nair");
        ChooseServiceTypeFragment dialog = chooseServices();
        dialog.shareButton.performClick();
        // Runs the click's main-thread work so the warning toast is already shown when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Choose at least one service", toast());
        // The dialog stays open, and no body has reached that path.
        assertTrue(dialog.isAdded());
        assertNull(Menu.server.lastBody("partnerReference/P1001"));
    }
}
