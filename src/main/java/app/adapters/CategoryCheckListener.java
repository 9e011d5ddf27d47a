/*
 * Keeps the adapter's selected list in step with one row's checkbox. Checking adds the category at
 * the stored position and turns the text black; unchecking removes it and sets the 60-alpha color.
 */
package app.adapters;

import android.widget.CompoundButton;

import com.selrezo.partner.R;

public class CategoryCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CategoryAdapter adapter;
    /**
     * Fixed when the row is bound; onBindViewHolder creates a new listener on each bind, so this
     * always matches the row's current category.
     */
    public final int position;
    public final CategoryAdapter.CategoryViewHolder holder;

    public CategoryCheckListener(CategoryAdapter categoryAdapter, int position, CategoryAdapter.CategoryViewHolder holder) {
        this.adapter = categoryAdapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            adapter.selected.add(adapter.categories.get(position));
            holder.checkBox.setTextColor(adapter.context.getResources().getColor(android.R.color.black));
        } else {
            adapter.selected.remove(adapter.categories.get(position));
            holder.checkBox.setTextColor(adapter.context.getResources().getColor(R.color.black_60alpha));
        }
    }
}
