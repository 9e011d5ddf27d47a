/*
 * Sets up a plain list screen that shows a PaymentAdapter in a RecyclerView. All setup happens in
 * onCreateView: top padding, line dividers between rows, no item animator, and then the adapter.
 * The root view is kept in rootView and returned.
 */
package app.partner.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PaymentAdapter;
import app.partner.util.LineDividerDecoration;

import com.selrezo.partner.R;

public class CommonListFragment extends BaseFragment {
    public View rootView;
    public RecyclerView recyclerView;
    public PaymentAdapter commonAdapter;

    public CommonListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_common_list, container, false);
        recyclerView = rootView.findViewById(R.id.rv_common);
        Context context = getContext();
        // Converts 6 dp to pixels for the top padding, for example 12 px at a density of 2.0. The
        // cast truncates any fraction.
        recyclerView.setPadding(0, (int) (6 * context.getResources().getDisplayMetrics().density), 0, 0);
        commonAdapter = new PaymentAdapter();
        recyclerView.addItemDecoration(new LineDividerDecoration(getResources()));
        // A null animator turns off item add, remove and change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(commonAdapter);
        return rootView;
    }
}
