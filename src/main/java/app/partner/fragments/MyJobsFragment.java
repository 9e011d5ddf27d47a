/*
 * Fragment that shows one paged list of partner jobs; the myJobsType argument picks the kind (all
 * jobs, today, tomorrow, or any other value). When HomeFragment.pagerChanged is set, onResume
 * resets the page, fills an empty adapter from LeadCache and calls loadJobs. loadJobs builds the
 * URL, date range, status and sort order and hands them to fetchJobs. The fetchJobs observer
 * appends parsed rows and advances page, or for new-leads URLs stores the result in LeadCache and
 * enables the new-leads tab. The page and isLoadingMore fields are shared with
 * LeadsPaginationListener and removeLoadingRow, and disposables is cleared on pause and when the
 * view is destroyed.
 */
package app.partner.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrezo.partner.R;
import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.models.NewLeadsCustomData;
import com.selrezo.partner.models.Response;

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

import java.util.ArrayList;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyJobsFragment extends BaseFragment {

    public static final String TAG = MyJobsFragment.class.getName();

    public NewLeadsAdapter adapter;
    public View rootView;

    public RecyclerView recyclerView;
    public TextView emptyText;

    /**
     * Compared with the all_jobs, today and tomorrow strings. Any other value gets no dates or
     * sort order in loadJobs, and onResume takes its rows from filteredLeads.
     */
    public String jobsType;

    /**
     * Next page number to request; 0 means no listing rows have arrived yet. showEmptyState and
     * addLoadingItemToList both test for 0. Only a non-empty listing response increments it.
     */
    public int page;
    /**
     * Nothing in this class sets it to true. removeLoadingRow drops the last row only while it is
     * true, and resets it to false after every response.
     */
    public boolean isLoadingMore;

    /**
     * Set by refresh. The all-jobs list sends all three, the today list sends only
     * jobStatusFilter, and the tomorrow list sends none.
     */
    public String fromDate = null, toDate = null, jobStatusFilter = null;

    /**
     * Passed to every observer created here. It is cleared rather than disposed, so later loads
     * can still use it.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * loadJobs appends a page number to these base URLs. The observer uses contains checks against
     * newJobsUrl and legalMyLeadsUrl to route new-leads responses away from this list.
     */
    public final String jobsUrl = ApiUrls.JOBS_URL;
    public final String newJobsUrl = ApiUrls.NEW_JOBS_URL;
    public final String legalMyLeadsUrl = ApiUrls.LEGAL_MY_LEADS_URL;
    public final String legalNewJobsUrl = ApiUrls.LEGAL_NEW_JOBS_URL;

    public MyJobsFragment() {
        page = 0;
    }

    /**
     * The type is stored under "myJobsType", the key onCreateView reads back.
     */
    public static MyJobsFragment newInstance(String jobType) {
        MyJobsFragment myJobsFragment = new MyJobsFragment();
        Bundle args = new Bundle();
        args.putString("myJobsType", jobType);
        myJobsFragment.setArguments(args);
        return myJobsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_common_list, container, false);
        try {
            recyclerView = rootView.findViewById(R.id.rv_common);
            emptyText = rootView.findViewById(R.id.tv_empty_state);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        try {
            if (getArguments() != null) {
                jobsType = getArguments().getString("myJobsType");
            }
            AppLogger.debug("myJobsType : " + jobsType);
            // Reset so a recreated view starts again from the first page.
            page = 0;
            adapter = new NewLeadsAdapter(getContext(), false, jobsType);

            // With no item animator, inserting or removing the loading row and full data refreshes
            // appear without animation.
            recyclerView.setItemAnimator(null);

            if (adapter != null) recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // Paired with the unregister in onDestroyView. EventBus throws if the same subscriber
        // registers twice.
        EventBus.getDefault().register(this);

        // page is 0 here, so the empty text shows until the first non-empty page arrives.
        showEmptyState();

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Throws NullPointerException if the list has no layout manager, so it fails before the
        // scroll listener is attached.
        Objects.requireNonNull(layoutManager);
        recyclerView.addOnScrollListener(new LeadsPaginationListener(this, layoutManager));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView: " + jobsType);
        EventBus.getDefault().unregister(this);
        disposables.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Response event) {
        // Status 1003 sets pagerChanged and calls onResume directly, so the list reloads without
        // waiting for a lifecycle change.
        AppLogger.debug("onMessageEvent: " + event.getStatusCode());
        if (event.getStatusCode() == 1003) {
            HomeFragment.pagerChanged = true;
            onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing here cancels in-flight job requests when the tab leaves the foreground; the
        // container stays usable for the loads of the next resume.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "MYJOBS onResume: " + jobsType + " " + HomeFragment.pagerChanged + " " + page + " " + adapter);

        AppUtils.getInstance().getUserInfo(getContext(), getActivity());

        // Loads happen only when the flag is set, so a plain resume keeps the current rows.
        // Clearing the flag first stops the next resume from reloading again.
        if (HomeFragment.pagerChanged) {
            HomeFragment.pagerChanged = false;
            page = 0;

            if (jobsType.equals(getString(R.string.all_jobs))) {
                // The new-leads request only runs while the new-leads tab is hidden. Its result
                // goes to LeadCache and enables that tab.
                if (!((MainActivity) getActivity()).newLeadsTabVisible) {
                    loadJobs(AppUtils.getInstance().hasLegalService() ? legalMyLeadsUrl : newJobsUrl);
                }
            } else if (jobsType.equals(getString(R.string.today))) {
                // Cached rows are used only while the adapter is empty. The cache entry is then
                // set to null so it is used once.
                if (adapter != null && adapter.leads != null && adapter.leads.size() == 0) {
                    ArrayList<NewLeadsCustomData> leads = LeadCache.getInstance().leads;
                    if (leads != null && leads.size() > 0) {
                        adapter.updateLeads(leads);
                        showList();
                        LeadCache.getInstance().leads = null;
                    }
                }
            } else {
                if (adapter != null && adapter.leads != null && adapter.leads.size() == 0) {
                    ArrayList<NewLeadsCustomData> leads = LeadCache.getInstance().filteredLeads;
                    if (leads != null && leads.size() > 0) {
                        adapter.updateLeads(leads);
                        showList();
                        LeadCache.getInstance().filteredLeads = null;
                    }
                }
            }

            // The visible listing is requested in every branch, including after cached rows were
            // shown.
            loadJobs(AppUtils.getInstance().hasLegalService() ? legalNewJobsUrl : jobsUrl);
        }
    }

    /**
     * Sets the date range and job status filter. The list is cleared and reloaded from page 0.
     */
    public void refresh(String from, String to, String jobStatus) {
        fromDate = from;
        toDate = to;
        jobStatusFilter = jobStatus;
        page = 0;
        if (adapter != null) {
            adapter.leads.clear();
            adapter.notifyDataSetChanged();
        }
        loadJobs(AppUtils.getInstance().hasLegalService() ? legalNewJobsUrl : jobsUrl);
    }

    /**
     * Example: on the all-jobs tab with page 2, the URL becomes jobsUrl + "2" with fromDate,
     * toDate, jobStatusFilter and DESC. The progress dialog shows only if the adapter holds no
     * rows.
     */
    public final void loadJobs(String url) {
        try {
            String sortOrderParam = null;
            String startDate = null, endDate = null, jobStatus = null;
            boolean showProgress = false;
            // New-leads URLs always ask for page "0" in DESC order; pagination never applies to
            // them.
            if (url.contains(newJobsUrl) || url.contains(legalMyLeadsUrl)) {
                url = url + "0";
                sortOrderParam = "DESC";
            } else {
                url = url + page;
                if (jobsType.equals(getString(R.string.all_jobs))) {
                    startDate = fromDate;
                    endDate = toDate;
                    jobStatus = jobStatusFilter;
                    sortOrderParam = "DESC";
                    if (adapter != null && adapter.leads != null && adapter.leads.size() == 0)
                        showProgress = true;
                } else if (jobsType.equals(getString(R.string.today))) {
                    // Today covers today up to tomorrow, in ascending order, with the job status
                    // filter.
                    startDate = AppUtils.getInstance().getTodayDate();
                    jobStatus = jobStatusFilter;
                    endDate = AppUtils.getInstance().getDateAfterDays(1);
                    sortOrderParam = "ASC";
                } else if (jobsType.equals(getString(R.string.tomorrow))) {
                    // Tomorrow covers one day ahead to two days ahead, without a job status filter.
                    startDate = AppUtils.getInstance().getDateAfterDays(1);
                    endDate = AppUtils.getInstance().getDateAfterDays(2);
                    sortOrderParam = "ASC";
                }
            }
            fetchJobs(url, sortOrderParam, startDate, endDate, jobStatus, showProgress);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The request runs on the io scheduler and the result is handled on the main thread. The
     * observer captures url to tell new-leads responses from listing responses.
     */
    public final void fetchJobs(String url, String sortOrder, String startDate, String endDate, String jobStatus, boolean showLoader) {
        String partnerId = PrefsHelper.getInstance().getPartnerId();

        // Show progress is true only when all jobs is first loaded and no data exists.
        boolean isSupervisor = PrefsHelper.getInstance().getBoolean("isSupervisor", false);

        // The dialog is hidden again in both handleResponse and onError.
        if (showLoader) showProgressDialog();
        RetrofitClient.createRetrofit().create(ApiService.class)
                .getLeads(url, null, partnerId, startDate, endDate, jobStatus, sortOrder, isSupervisor)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver(getContext(), true, disposables) {
                    @Override
                    public void handleResponse(Object responseObject) {
                        ResponseBody resp = (ResponseBody) responseObject;
                        try {
                            // The dialog and loading row are removed before parsing, so they go
                            // even if the body fails to parse.
                            hideProgressDialog();
                            removeLoadingRow(MyJobsFragment.this);
                            String json = resp.string();
                            JSONObject respJson = new JSONObject(json);
                            // optInt gives 0 when "sts" is absent, which takes the failure branch.
                            int sts = respJson.optInt("sts");
                            if (sts == 1) {

                                if (respJson.has("data")) {
                                    JSONObject jsonData = respJson.getJSONObject("data");
                                    if (jsonData.has("data")) {
                                        JSONArray jsonArray = jsonData.getJSONArray("data");
                                        // An empty array shows the empty state for listing
                                        // requests only, and showEmptyState acts only on page 0.
                                        if (jsonArray.length() > 0) {
                                            JSONObject enumObject = jsonData.getJSONObject("enumMap");

                                            // New-leads results are only cached for the
                                            // new-leads tab. They never touch this adapter or the
                                            // page counter.
                                            if (url.contains(newJobsUrl) || url.contains(legalMyLeadsUrl)) {
                                                LeadCache.getInstance().newLeadsArray = jsonArray;
                                                LeadCache.getInstance().newLeadsEnumMap = enumObject;
                                                ((MainActivity) getActivity()).setNewLeadsTabEnabled(true);
                                            } else {
                                                LeadCache.getInstance().configObject = enumObject;
                                                if (adapter != null) {
                                                    AppUtils.getInstance().parseLeadsData(jsonArray, enumObject, adapter, true, jobsType, page);
                                                }
                                                // Only the first page switches from the empty text
                                                // to the list.
                                                if (page == 0) showList();
                                                // parseLeadsData gets the page value from before the
                                                // increment. Example: the first response is parsed
                                                // as page 0, and the next loadJobs asks for jobsUrl
                                                // + "1".
                                                page++;
                                            }

                                        } else {
                                            if (!(url.contains(newJobsUrl) || url.contains(legalMyLeadsUrl)))
                                                showEmptyState();
                                        }
                                    }
                                }
                            } else {
                                // Failure messages are shown only for the visible listing.
                                // New-leads failures stay silent.
                                if (!(url.contains(newJobsUrl) || url.contains(legalMyLeadsUrl))) {
                                    // optString falls back to something_went_wrong when "msg" is
                                    // absent.
                                    String msg = respJson.optString("msg", getString(R.string.something_went_wrong));
                                    AppUtils.getInstance().showRedToast(msg);
                                }
                            }

                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideProgressDialog();
                        // Unlike handleResponse, removeLoadingRow here runs for listing requests
                        // only.
                        if (!(url.contains(newJobsUrl) || url.contains(legalMyLeadsUrl))) {
                            removeLoadingRow(MyJobsFragment.this);
                        }
                    }
                });
    }

    public final void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
    }

    public final void showEmptyState() {
        try {
            // Once a page has loaded, an empty later page keeps the rows already on screen.
            if (page == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(getString(R.string.no_data_my_jobs));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * A null entry shows the loading row at the end of the list, past the first page only, as
     * removeLoadingRow expects.
     */
    public void addLoadingItemToList() {
        // On page 0 nothing is added, which matches removeLoadingRow's page > 0 check.
        if (page > 0 && adapter != null && adapter.leads != null) {
            adapter.leads.add(null);
            adapter.notifyItemInserted(adapter.leads.size() - 1);
        }
    }

    /**
     * Static, so the observer passes the fragment in. It assumes the last entry is the null row
     * added by addLoadingItemToList. Example: 11 entries including the loading row means index 10
     * is removed, the size becomes 10, and one removal is notified at position 10.
     */
    public static void removeLoadingRow(MyJobsFragment fragment) {
        try {
            if (fragment.isLoadingMore && fragment.page > 0) {
                NewLeadsAdapter adapter = fragment.adapter;
                if (adapter != null && adapter.leads != null) {
                    adapter.leads.remove(adapter.leads.size() - 1);
                    int size = adapter.leads.size();
                    adapter.notifyItemRangeRemoved(size, 1);
                }
            }
            // Cleared in every case, including page 0 or a null adapter.
            fragment.isLoadingMore = false;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

}
