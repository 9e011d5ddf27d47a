/*
 * Lets a new partner pick service categories before creating an account. The arguments may carry a
 * phone number, a category list and a cities map string. The list falls back to AppConfig's
 * categories when it is absent or empty, and CategoryAdapter displays it. On done, the adapter's
 * selection is joined and passed, with the phone number and cities map, to a CreateAccountFragment
 * that the host adds; the host must be a BaseActivity.
 */
package app.partner.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.selrezo.partner.R;

import java.util.ArrayList;
import java.util.List;

import app.adapters.CategoryAdapter;
import app.listeners.BaseActivity;
import app.partner.util.AppConfig;
import app.partner.util.AppLogger;
import app.partner.util.AppUtils;

public class PrimaryBusinessFragment extends BaseFragment implements View.OnClickListener {

    public final static String TAG = PrimaryBusinessFragment.class.getName();
    public RecyclerView categoriesRecycler;
    public MaterialButton doneButton;
    public ImageView backIcon;
    public View rootView;
    public CategoryAdapter categoryAdapter;
    public ArrayList<String> categories;
    public String phoneNumber;
    public String citiesMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_primary_business, container, false);

        try {
            backIcon = rootView.findViewById(R.id.iv_choosecategory_back);
            categoriesRecycler = rootView.findViewById(R.id.rv_choosecategory);
            doneButton = rootView.findViewById(R.id.btn_choosecategory_activate);
        } catch (Exception e) {
            AppLogger.logError(e); }

        try {
          if(getArguments()!=null){
              // phoneNumber stays null when the argument is absent and is forwarded as null.
              phoneNumber = getArguments().getString("phoneNumber");
              if(getArguments().containsKey("categoriesList")){
                  categories = getArguments().getStringArrayList("categoriesList");
              }
              if(getArguments().containsKey("citiesMap")){
                  citiesMap = getArguments().getString("citiesMap");
              }
          }
          // A missing list and an empty list both end up as the configured service categories, so
          // the adapter gets the same list in either case.
          if(categories ==null){
              categories = new ArrayList<>();
          }
            AppLogger.logDebug("servicesCategoriesList "+categories.size()+" "+ categories);
          if(categories.size()==0){
              categories = AppConfig.getServiceCategories();
          }
            categoryAdapter = new CategoryAdapter(categories, getContext());
          categoriesRecycler.setAdapter(categoryAdapter);

        } catch (Exception e) {
            AppLogger.logError(e);
        }
        try {
            doneButton.setOnClickListener(this);
            backIcon.setOnClickListener(this);
        } catch (Exception e) {
            AppLogger.logError(e); }
        return rootView;
    }


    @Override
    public void onClick(View v) {
        // Views are matched by reference against the stored fields, so a click from any other view
        // falls through both checks and does nothing.
        if(v==doneButton){

            // An empty selection shows a red toast and stays on this screen.
            List<String> selectedCategoriesList = categoryAdapter.selected;
            if(selectedCategoriesList.size()<=0){
                AppUtils.INSTANCE.showRedToast(getString(R.string.please_select_atleast_one_category));
            }else{
                // Selections are joined in the adapter's list order, so ["A", "B"] becomes "A,B",
                // which is sent as the services argument.
                String servicesCategoriesList = TextUtils.join(",", selectedCategoriesList);
                Fragment fragment = new CreateAccountFragment();
                Bundle bundle = new Bundle();
                bundle.putString("services",servicesCategoriesList);
                bundle.putString("phoneNumber", phoneNumber);
                bundle.putString("citiesMap",citiesMap);
                fragment.setArguments(bundle);
                ((BaseActivity) getActivity()).addFragment(R.id.container, fragment, CreateAccountFragment.class.getName());}
            // This runs after either outcome, so an empty selection is logged too.
            AppLogger.logDebug("onClick: selectedCategoriesList : "+categoryAdapter.selected);
        }else if (v== backIcon){
            ((BaseActivity) getActivity()).popFragment();
        }
    }

}
