/*
 * Always reports two rows, each inflated from item_payment and shown exactly as laid out, because
 * onBindViewHolder sets no data.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selrezo.partner.R;

public class PaymentAdapter extends RecyclerView.Adapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment, parent, false);
        return new PaymentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // A fixed count that depends on no data, so both rows look identical.
        return 2;
    }

    public class PaymentViewHolder extends RecyclerView.ViewHolder {
        public PaymentViewHolder(View v) {
            super(v);
        }
    }
}
