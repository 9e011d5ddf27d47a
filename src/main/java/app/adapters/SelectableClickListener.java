package app.adapters;

import android.view.View;

/**
 * Flips the selected flag of the services entry at the holder's adapter position. The index is read at click time,
 * not at bind time.
 */
public final class SelectableClickListener implements View.OnClickListener {
    public final ServiceTypeAdapter adapter;
    public final ServiceTypeAdapter.ServiceTypeViewHolder holder;

    public SelectableClickListener(ServiceTypeAdapter serviceTypeAdapter, ServiceTypeAdapter.ServiceTypeViewHolder serviceTypeViewHolder) {
        adapter = serviceTypeAdapter;
        holder = serviceTypeViewHolder;
    }

    @Override
    public final void onClick(View view) {
        adapter.services.get(holder.getAdapterPosition()).setSelected(!adapter.services.get(holder.getAdapterPosition()).isSelected());
    }
}
