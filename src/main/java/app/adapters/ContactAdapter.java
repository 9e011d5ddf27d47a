/*
 * Shows each contact's name and phone in a row whose checkbox state comes from the contact's own
 * selected flag. Each bind attaches a ContactCheckListener. That listener updates the flag and
 * this adapter's selected list and, when selectionListener is set, reports the checked positions.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrezo.partner.R;
import com.selrezo.partner.models.ContactDetails;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter {

    public List<ContactDetails> contacts;
    /**
     * Starts empty and changes only through ContactCheckListener, so contacts already flagged when
     * passed in are not in it. A rebound row's checkbox is drawn from the flag, not from this
     * list.
     */
    public List<ContactDetails> selected;
    /**
     * Null until assigned from outside; while null, ContactCheckListener updates the flag and list
     * but makes no callback.
     */
    public SelectionListener selectionListener;

    public interface SelectionListener {
        void onSelectionChanged(List<Integer> selectedItemPositions);
    }

    public ContactAdapter(List<ContactDetails> contacts) {
        this.contacts = contacts;
        selected = new ArrayList<>();
    }


    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ContactViewHolder holder = (ContactViewHolder) viewHolder;
        ContactDetails contact = contacts.get(position);

        // For a null entry nothing is set, so the row keeps whatever text, check state and
        // listener it had.
        if (contact != null) {
            holder.nameView.setText(contact.getName());
            holder.phoneView.setText(contact.getPhone());

            // Removing the old listener first stops setChecked from firing it and changing the
            // selection of the contact this row showed before.
            holder.checkBox.setOnCheckedChangeListener(null);

            holder.checkBox.setChecked(contact.getSelected());
            holder.checkBox.setOnCheckedChangeListener(new ContactCheckListener(this, contact, holder));

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contact, viewGroup, false);
        return new ContactViewHolder(view);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView, phoneView;
        public CheckBox checkBox;

        public ContactViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.textView6);
            phoneView = itemView.findViewById(R.id.textView9);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }


}
