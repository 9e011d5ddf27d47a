/*
 * Shows the device's phone contacts as a selectable list, filtered by the text typed in the search
 * field, and hands the chosen names and numbers to a service-type chooser dialog. onCreate builds
 * the views and wires the adapter's selection callback, which rebuilds contactBodies and switches
 * the share button on or off. onStart asks for the contacts permission and, once it is granted,
 * loads contacts after a delay while a shimmer placeholder plays. loadContacts is static and works
 * only through the activity it receives, refilling the shared contacts list in place. onStop drops
 * any pending delayed load.
 */
package com.selrezo.partner.activities;

import android.Manifest;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.selrezo.partner.R;
import com.selrezo.partner.models.ContactDetails;
import com.selrezo.partner.models.ContactsBody;

import app.adapters.ContactAdapter;
import app.listeners.BaseActivity;
import app.partner.fragments.ChooseServiceTypeFragment;
import app.partner.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReferAppActivity extends BaseActivity
{
    public RecyclerView recyclerView;

    public ContactAdapter adapter;

    /**
     * The adapter is given this same list object in onCreate, so loadContacts must clear and
     * refill it rather than replace it; selection positions index into it.
     */
    public List<ContactDetails> contacts;

    /**
     * Rebuilt from scratch on every selection change and passed as is to the chooser dialog; it
     * stays null until the first selection.
     */
    public List<ContactsBody> contactBodies;

    public TextView titleView, shareButton;

    public ImageView backImageView;

    public EditText usernameEditText;

    public ShimmerFrameLayout shimmerLayout;

    /**
     * Created while the activity is built on the main thread, so delayed loads posted here run on
     * the main thread; onStop clears it.
     */
    public Handler handler = new Handler();

    /**
     * Gives the selection callback a field pointing at the outer activity; the anonymous subclass
     * in onCreate is the only instance.
     */
    public abstract class ContactSelectionCallback implements ContactAdapter.SelectionListener
    {
        public final ReferAppActivity activity = ReferAppActivity.this;
    }

    @Override
    public String getScreenName()
    {
        return getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refer_app);
        recyclerView = findViewById(R.id.recycler_view);
        contacts = new ArrayList<>();
        backImageView = findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        titleView = findViewById(R.id.title_text_view);
        titleView.setText(R.string.refer);
        shimmerLayout = findViewById(R.id.shimmerFrameLayout);
        titleView.setVisibility(View.GONE);
        usernameEditText = findViewById(R.id.et_username);
        usernameEditText.setVisibility(View.VISIBLE);
        // Every edit reloads the list by querying the contacts provider again with the new text.
        usernameEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                //load contacts
                loadContacts(ReferAppActivity.this);
            }
        });

        shareButton = findViewById(R.id.add_text_view);
        shareButton.setText("Share");
        // The button starts disabled and grey and stays that way until at least one contact is
        // selected.
        shareButton.setClickable(false);
        shareButton.setEnabled(false);
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // contactBodies holds at least one entry here, because the button is enabled only
                // while a selection exists.
                ChooseServiceTypeFragment serviceTypeFragment = new ChooseServiceTypeFragment(contactBodies);
                serviceTypeFragment.show(getSupportFragmentManager(), "choose_service_fragment");
            }
        });
        shareButton.setTextColor(getApplicationContext().getResources().getColor(R.color.color_text_grey_dark));
        shareButton.setVisibility(View.VISIBLE);
        adapter = new ContactAdapter(contacts);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.selectionListener = new ContactSelectionCallback()
        {
            @Override
            public void onSelectionChanged(List<Integer> selectedItemPositions)
            {
                // Maps positions back to contacts. Example: positions [0, 3] build two bodies from
                // contacts.get(0) and contacts.get(3) in that order, and the label becomes
                // "Proceed(2)".
                contactBodies = new ArrayList<>();
                for (int i = 0; i < selectedItemPositions.size(); i++)
                {
                    ContactsBody contactsBody = new ContactsBody(
                            contacts.get(selectedItemPositions.get(i)).getName(),
                            contacts.get(selectedItemPositions.get(i)).getPhone()
                    );
                    contactBodies.add(contactsBody);
                }
                int size = selectedItemPositions.size();
                if (size > 0)
                {
                    shareButton.setText("Proceed(" + size + ")");
                    shareButton.setClickable(true);
                    shareButton.setEnabled(true);
                    shareButton.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
                } else
                {
                    // With nothing selected, the button returns to the same disabled grey "Share"
                    // state it had in onCreate.
                    shareButton.setText("Share");
                    shareButton.setClickable(false);
                    shareButton.setEnabled(false);
                    shareButton.setTextColor(getApplicationContext().getResources().getColor(R.color.color_text_grey_dark));
                }
            }
        };
        // start the shimmer animation if it is not already running
        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Asks for READ_CONTACTS every time the activity becomes visible, and the listener decides
        // whether the list is revealed.
        Dexter.withContext(getApplicationContext()).withPermission(Manifest.permission.READ_CONTACTS)
                .withListener(new PermissionListener()
                {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response)
                    {
                        if (response.getPermissionName().equals(Manifest.permission.READ_CONTACTS))
                        {
                            // The load waits 3000 ms, so after the grant the shimmer stays on
                            // screen for three seconds before the list appears.
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    loadContacts(ReferAppActivity.this);
                                    shimmerLayout.stopShimmer();
                                    shimmerLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                }
                            }, 3000);
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response)
                    {
                        // On denial the placeholder is hidden, but the recycler view is never made
                        // visible and the list stays empty.
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token)
                    {
                        // Lets the system permission dialog go ahead without showing an
                        // explanation first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // onStart posts the contacts load again.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads phone rows from the contacts provider into a map keyed by number. Rows that share a
     * number collapse to one entry, with the last row read winning. The final order follows
     * HashMap iteration, not provider order.
     */
    public static void loadContacts(ReferAppActivity activity)
    {
        HashMap<String, ContactDetails> contactList = new HashMap<>();
        try
        {
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // A non-empty search text switches the query to the filter URI, with the encoded text
            // appended as a path segment; empty text queries every phone row.
            if (activity.usernameEditText.getText() == null
                    || !TextUtils.isEmpty(activity.usernameEditText.getText()))
            {
                uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(activity.usernameEditText.getText() + ""));
            }
            ContentResolver cr = activity.getContentResolver();
            if (cr == null)
            {
                // Returns without touching the list and without notifying the adapter.
                return;
            }
            Cursor cursor = cr.query(uri, null, null, null, null);
            if (cursor == null)
            {
                // The same early return applies: the old list stays and no refresh happens.
                return;
            }
            while (cursor.moveToNext())
            {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                ContactDetails contactDetails = new ContactDetails(name, number, false);
                contactList.put(contactDetails.getPhone(), contactDetails);
            }
            cursor.close();
            // The list is cleared only after the cursor has been read, so a failed query keeps the
            // previous contents.
            activity.contacts.clear();
            activity.contacts.addAll(contactList.values());
        } catch (Exception e)
        {
            // Any exception, for example one thrown by the query, is logged, and the list keeps
            // what it held before.
            AppLogger.logException(e);
        }
        // Runs after both success and a caught exception, but not after the early returns above.
        activity.adapter.notifyDataSetChanged();
    }
}
