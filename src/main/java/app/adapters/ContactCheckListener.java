/*
 * Reacts to a contact row's checkbox by setting the contact's flag and adding it to or removing it
 * from the adapter's selected list. When a selection listener is set and the row still has a
 * position, it reports the checked positions and rebuilds the activity's contactBodies and share
 * button state. The selection listener is cast to ReferAppActivity.ContactSelectionCallback, whose
 * activity field gives access to that screen.
 */
package app.adapters;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.selrezo.partner.R;
import com.selrezo.partner.activities.ReferAppActivity;
import com.selrezo.partner.models.ContactDetails;
import com.selrezo.partner.models.ContactsBody;

import java.util.ArrayList;
import java.util.List;

public class ContactCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ContactAdapter adapter;
    public final ContactDetails contact;
    public final ContactAdapter.ContactViewHolder holder;

    public ContactCheckListener(ContactAdapter contactAdapter, ContactDetails contactDetails, ContactAdapter.ContactViewHolder contactViewHolder) {
        adapter = contactAdapter;
        contact = contactDetails;
        holder = contactViewHolder;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The flag is what onBindViewHolder reads back, so a recycled row shows the right state.
        contact.setSelected(isChecked);
        if (isChecked) {
            adapter.selected.add(contact);
        } else {
            adapter.selected.remove(contact);
        }
        // Skipped when the adapter position is NO_POSITION or no selection listener is set. The flag
        // and selected are still updated.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && adapter.selectionListener != null) {
            ContactAdapter.SelectionListener selectionListener = adapter.selectionListener;
            List<ContactDetails> selected = adapter.selected;
            ReferAppActivity.ContactSelectionCallback contactSelectionCallback = (ReferAppActivity.ContactSelectionCallback) selectionListener;
            // The activity's own listener sets the "Proceed(n)" text from the checked rows; the
            // lines below then set contactBodies and the button as this listener does.
            List<Integer> positions = new ArrayList<>();
            // Positions come from scanning every contact's flag, not from selected. For example,
            // contacts flagged at indexes 0 and 3 give [0, 3].
            for (int i = 0; i < adapter.contacts.size(); i++) {
                if (adapter.contacts.get(i).getSelected()) positions.add(i);
            }
            selectionListener.onSelectionChanged(positions);
            // The list is replaced rather than appended to, so it mirrors selected in the same
            // order. Each entry carries the name, the phone and an empty list.
            contactSelectionCallback.activity.contactBodies = new ArrayList<>();

            for (int i = 0; i < selected.size(); i++) {
                contactSelectionCallback.activity.contactBodies.add(new ContactsBody(selected.get(i).getName(), selected.get(i).getPhone(), new ArrayList<>()));
            }

            // With one or more selected contacts the share button is enabled, clickable and green.
            // With none it is disabled and grey.
            if (selected.size() > 0) {
                contactSelectionCallback.activity.shareButton.setEnabled(true);
                contactSelectionCallback.activity.shareButton.setClickable(true);
                contactSelectionCallback.activity.shareButton.setTextColor(contactSelectionCallback.activity.getResources().getColor(R.color.color_green));
            } else {
                contactSelectionCallback.activity.shareButton.setEnabled(false);
                contactSelectionCallback.activity.shareButton.setClickable(false);
                contactSelectionCallback.activity.shareButton.setTextColor(contactSelectionCallback.activity.getResources().getColor(R.color.color_text_grey_dark));
            }
        }
    }
}
