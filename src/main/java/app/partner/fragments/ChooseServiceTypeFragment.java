/*
 * Shows a dialog with a vertical list of eight service types, all unselected at first, plus a
 * share button whose taps go to ShareServicesClickListener. onCreate fills serviceItems, which the
 * constructor created empty. onViewCreated then hands that same list to ServiceTypeAdapter. So
 * onCreate must run before onViewCreated, or the adapter starts empty. The contact list is read
 * back from the "contacts" argument only when the field is still null.
 */
package app.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ServiceTypeAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrezo.partner.R;
import com.selrezo.partner.models.ContactsBody;
import com.selrezo.partner.models.ServiceItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick service types for the contacts passed in at construction. The contact list is
 * stored as given, and as JSON in the arguments, from which a recreated fragment reads it.
 */
public final class ChooseServiceTypeFragment extends DialogFragment {
    /**
     * Cleared in onDestroyView; nothing else in this class reads or writes it.
     */
    public Map<Integer, View> views = new LinkedHashMap();
    public TextView shareButton;
    public List<ServiceItem> serviceItems;
    public ServiceTypeAdapter serviceAdapter;
    public RecyclerView recyclerView;
    public List<? extends ContactsBody> selectedContacts;

    /**
     * The system recreates the fragment through this constructor; the contacts come back from the
     * arguments in onCreate.
     */
    public ChooseServiceTypeFragment() {
        this(null);
    }

    public ChooseServiceTypeFragment(List<? extends ContactsBody> selectedList) {
        super();
        this.selectedContacts = selectedList;
        this.serviceItems = new ArrayList<>();
        Bundle args = new Bundle();
        args.putString("contacts", new Gson().toJson(selectedList));
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A contact list given to the constructor is used as is. Only a null field falls back to
        // the JSON argument.
        if (selectedContacts == null) {
            // The TypeToken keeps the generic element type, so Gson builds ContactsBody objects
            // rather than maps. The elements come back as plain ContactsBody whatever subclass was
            // stored.
            selectedContacts = new Gson().fromJson(getArguments().getString("contacts"), new TypeToken<List<ContactsBody>>() {}.getType());
        }
        // Every item starts with false, so nothing is preselected when the dialog opens.
        serviceItems.add(new ServiceItem("Cleaning Service", false));
        serviceItems.add(new ServiceItem("Painting Service", false));
        serviceItems.add(new ServiceItem("AC & Appliance Repair Service", false));
        serviceItems.add(new ServiceItem("Plumbing Service", false));
        serviceItems.add(new ServiceItem("Electrician Service", false));
        serviceItems.add(new ServiceItem("Carpentry Service", false));
        serviceItems.add(new ServiceItem("Salon Service", false));
        serviceItems.add(new ServiceItem("Packers & Movers Service", false));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_service_type, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.views.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is given the list object filled in onCreate, not a copy made here.
        this.serviceAdapter = new ServiceTypeAdapter(this.serviceItems);
        shareButton = view.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new ShareServicesClickListener(this));
        recyclerView = view.findViewById(R.id.service_types_list);
        // false keeps the normal item order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Tells RecyclerView that changes to the items do not change its own size, so it can skip
        // relayout of itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(this.serviceAdapter);
    }
}
