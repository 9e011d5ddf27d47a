/*
 * Shows the partner's leads as a paged RecyclerView list, with an empty-state view until a page
 * with items arrives. On its first run for a view, or after a reset, onResume sets pageNumber to
 * 0. It then either uses the leads left in LeadCache or calls loadLeads. For later pages,
 * PaginationScrollListener first appends a null placeholder row and sets isLoading, then calls
 * loadLeads; removeLoadingItem undoes both when the request ends. An EventBus Response with status
 * 1003 clears isResumed and reruns onResume to reload.
 */
package app.partner.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrezo.partner.R;
import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.models.Response;

import java.util.Objects;

import app.adapters.NewLeadsAdapter;
import app.lead.LeadCache;
import app.network.BaseObserver;
import app.network.RetrofitClient;
import app.network.api.ApiService;
import app.partner.util.ApiUrls;
import app.partner.util.AppLogger;
import app.partner.util.AppUtils;
import app.partner.util.PrefsHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class LeadsFragment extends BaseFragment {

    public static final String TAG = LeadsFragment.class.getName();

    public View rootView;

    public RecyclerView recyclerView;
    public NewLeadsAdapter adapter;

    public TextView emptyStateView;

    /**
     * True while a scroll-triggered page request is in flight; PaginationScrollListener sets it
     * and removeLoadingItem clears it.
     */
    public boolean isLoading;
    /**
     * Guards onResume so the load runs once per view; onCreateView and onMessageEvent reset it to
     * false to allow another load.
     */
    public boolean isResumed = false;
    /**
     * Next page to request; it grows only when a page comes back with items, so an empty page is
     * asked for again on the next load.
     */
    public int pageNumber = 0;
    public CompositeDisposable disposables = new CompositeDisposable();


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_common_list, container, false);

        try {
            recyclerView = rootView.findViewById(R.id.rv_common);
            emptyStateView = rootView.findViewById(R.id.tv_empty_state);

        } catch (Exception e) {
            AppLogger.logException(e);
        }

        try {
            adapter = new NewLeadsAdapter(getContext(), true, null);
            recyclerView.setAdapter(adapter);
            isResumed = false;
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // Paired with unregister in onDestroyView; EventBus rejects registering the same
        // subscriber twice, so the two calls must stay in step with the view's lifetime.
        EventBus.getDefault().register(this);

        // On a fresh fragment nothing is loaded yet, so the empty state shows until a page with
        // items or the cached leads switch the two views back.
        if (pageNumber == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);
        }

        // The list's layout manager must already be a LinearLayoutManager here; a missing one
        // throws at requireNonNull and another type fails the cast.
        recyclerView.addOnScrollListener(new PaginationScrollListener(this,
                (LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.logDebug("onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger.logDebug("onDestroyView");
        // clear, unlike dispose, cancels the pending requests but leaves the container usable if
        // the fragment builds a new view.
        disposables.clear();
        EventBus.getDefault().unregister(this);
    }



    /**
     * Removes the trailing null placeholder under the same condition PaginationScrollListener used
     * to add it, then always clears isLoading. With 20 leads plus the placeholder, index 20 is
     * removed and position 20 is reported, since the size is then 20.
     */
    public static void removeLoadingItem(LeadsFragment fragment) {
        if (fragment.isLoading && fragment.pageNumber > 0) {
            fragment.adapter.leads.remove(fragment.adapter.leads.size() - 1);
            fragment.adapter.notifyItemRemoved(fragment.adapter.leads.size());
        }
        fragment.isLoading = false;
    }

    public final void loadLeads() {
        showProgressDialog();

        String partnerId = PrefsHelper.INSTANCE.getPartnerId();

        final boolean isSupervisor = PrefsHelper.INSTANCE.getBoolean("isSupervisor", false);
        AppLogger.logInfo("isSupervisor"+isSupervisor);
        final String newJobsPageUrl = ApiUrls.newJobsUrl+pageNumber;
        // The legal-service check picks the base URL; either way the page number is appended as
        // text, so page 2 gives the base URL followed by 2.
        String url = AppUtils.INSTANCE.hasLegalService()?(ApiUrls.legalMyLeadsUrl+pageNumber):newJobsPageUrl;
        RetrofitClient.createRetrofit()
                .create(ApiService.class)
                .getLeads(url,null
                        ,partnerId,
                        null,null,
                        null,
                        "DESC",
                        isSupervisor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(getContext(), true, disposables) {
                    @Override
                    public void onError(Throwable e) {
                        // The placeholder is removed and isLoading cleared on failure too;
                        // otherwise isLoading() would stay true and block every further load.
                        super.onError(e);
                        removeLoadingItem(LeadsFragment.this);
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(Object response) {
                        ResponseBody body = (ResponseBody) response;
                        try {

                            hideProgressDialog();
                            // Done before parsing, so the list and flag are reset even if the body
                            // turns out malformed.
                            removeLoadingItem(LeadsFragment.this);

                            JSONObject jsonObject = new JSONObject(body.string());
                            int statusCode = jsonObject.optInt("sts");
                            if (statusCode == 1) {
                                if (jsonObject.has("data")) {
                                    JSONObject json = jsonObject.getJSONObject("data");
                                    if (json.has("data")) {
                                        JSONArray newLeadsArray = json.getJSONArray("data");
                                        if(newLeadsArray.length() > 0){
                                            // getJSONObject throws if enumMap is missing; the
                                            // catch below then skips the page without advancing
                                            // pageNumber.
                                            JSONObject configObject = json.getJSONObject("enumMap");
                                            LeadCache.getInstance().configObject = configObject;
                                            AppUtils.INSTANCE.parseLeadsData(newLeadsArray,
                                                    configObject, adapter, false,null,pageNumber);
                                            if(pageNumber == 0) {
                                                recyclerView.setVisibility(View.VISIBLE);
                                                emptyStateView.setVisibility(View.GONE);
                                            }
                                            pageNumber++;
                                        }
                                        else if(pageNumber == 0){
                                            MainActivity activity = (MainActivity) getActivity();
                                            activity.setNewLeadsTabEnabled(false);
                                        }
                                    }
                                }
                            } else {
                                String msg = jsonObject.optString("msg", getString(R.string.something_went_wrong));
                                AppUtils.INSTANCE.showRedToast(msg);
                            }
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }

                });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Response message) {
        Log.i(TAG, "onMessageEvent: ");
        if (message != null)
            if (message.getStatusCode() == 1003) {
                isResumed = false;
                onResume();
            }
    }

    // Loads from the cache when it holds leads, otherwise fetches the first page

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "NEWLEADS onResume: " + isResumed);
        if (!isResumed) {
            isResumed = true;
            pageNumber = 0;
            JSONObject cachedEnumMap = LeadCache.getInstance().newLeadsEnumMap;
            JSONArray cachedLeads = LeadCache.getInstance().newLeadsArray;
            if (cachedLeads != null && cachedEnumMap != null) {
                AppUtils.INSTANCE.parseLeadsData(cachedLeads,
                       cachedEnumMap, adapter, false,null,pageNumber);
                // Cached leads are used once; clearing them makes later resets fetch from the
                // network.
                LeadCache.getInstance().newLeadsArray = null;
                LeadCache.getInstance().newLeadsEnumMap = null;
                recyclerView.setVisibility(View.VISIBLE);
                emptyStateView.setVisibility(View.GONE);
                // After the cached leads, the next scroll asks for page 1.
                pageNumber++;
            } else {
                loadLeads();
            }
        }
    }
}
