package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.selrezo.partner.R;

import java.util.ArrayList;

/**
 * Lists category strings as checkboxes. selected starts empty and collects checked strings in the
 * order they were checked. It is kept separately from categories, which is never changed here.
 */
public class CategoryAdapter extends RecyclerView.Adapter {

    public ArrayList<String> categories;
    public ArrayList<String> selected;
    public Context context;

    public CategoryAdapter(ArrayList<String> categories, Context context) {
        this.categories = categories;
        selected = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
        holder.checkBox.setText(categories.get(position));

        // A recycled row shows whether its current category is selected. The old listener is
        // dropped first, so setting the state adds or removes nothing.
        holder.checkBox.setOnCheckedChangeListener(null);
        boolean checked = selected.contains(categories.get(position));
        holder.checkBox.setChecked(checked);
        holder.checkBox.setTextColor(context.getResources().getColor(checked ? android.R.color.black : R.color.black_60alpha));

        // Each bind replaces the previous listener with one for this position. That way a recycled
        // row adds or removes its current category rather than the one it showed before.
        holder.checkBox.setOnCheckedChangeListener(new CategoryCheckListener(this, position, holder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category, viewGroup, false);
        return new CategoryViewHolder(view);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.cb_category);

        }
    }
}
