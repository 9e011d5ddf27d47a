/*
 * Lists ServiceItem entries as checkboxes. On every bind, each checkbox is labelled with the
 * service name, checked from the item's isSelected value, and given a SelectableClickListener
 * built from this adapter and the holder.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.selrezo.partner.R;
import com.selrezo.partner.models.ServiceItem;

import java.util.ArrayList;
import java.util.List;

public class ServiceTypeAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list itself, so its changes show up on the next bind.
     */
    public List<ServiceItem> services = new ArrayList<>();

    public ServiceTypeAdapter(List<ServiceItem> services) {
        this.services = services;
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ServiceTypeViewHolder viewHolder = (ServiceTypeViewHolder) holder;
        // A bind with NO_POSITION leaves the checkbox unchanged.
        if(position != RecyclerView.NO_POSITION) {
            viewHolder.checkBox.setText(services.get(position).getServiceName());
            // setChecked below does not fire an OnClickListener, so restoring the state here does
            // not trigger this click handler.
            viewHolder.checkBox.setOnClickListener(new SelectableClickListener(this, viewHolder));
            // Set on every bind, so a recycled checkbox drops the previous row's state.
            viewHolder.checkBox.setChecked(services.get(position).isSelected());
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_type_component,parent,false);
        return new ServiceTypeViewHolder(v);
    }
    public static class ServiceTypeViewHolder extends RecyclerView.ViewHolder{
        CheckBox checkBox;
        public ServiceTypeViewHolder(View itemView) {
            super(itemView);
            this.checkBox = itemView.findViewById(R.id.cb_plan);
        }
    }
}
