/*
 * Shows lead cards in a RecyclerView and draws null list entries as progress rows. Each bind
 * parses the lead's JSON to choose the type and location labels. It picks the card badge and color
 * from the inspection and reservice flags, and sets a tag whose meaning depends on the mode. In
 * leads mode the tag marks leads whose ids are not yet in a seen-id set kept in PrefsHelper; in
 * job mode it shows the lead's sub-state, colored from statusColors. Clicking the card or the
 * details button records an analytics event, opens LeadDetailsWebActivity and, in leads mode, adds
 * the id to the stored set. The seenIds field is loaded only in the constructor and in
 * updateLeads, so openLeadDetails hides the tag on the view directly.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selrezo.partner.R;
import com.selrezo.partner.hybridWebView.LeadDetailsWebActivity;
import com.selrezo.partner.models.NewLeadsCustomData;

import app.partner.util.AppLogger;
import app.partner.util.AppUtils;
import app.partner.util.DebounceClickListener;
import app.partner.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class NewLeadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "NewLeadsAdapter";

    private Context context;
    /**
     * Entries may be null to ask for a progress row. updateLeads stores the caller's list itself
     * rather than a copy, so later edits to that list appear on the next bind.
     */
    public List<NewLeadsCustomData> leads = new ArrayList<>();
    /**
     * Maps the exact sub-state text to a color resource id, not to a color value; ContextCompat
     * resolves it when a tag is bound. "Job Started" and "Started" share one color.
     */
    private HashMap<String, Integer> statusColors = new HashMap<>();
    /**
     * Snapshot of the seen lead ids, consulted only in leads mode to decide whether the tag is
     * hidden.
     */
    private HashSet<String> seenIds;
    /**
     * True for the leads list, where the tag tracks seen state. False for a job's list, where the
     * tag shows the sub-state and jobId goes into the analytics event names.
     */
    private boolean leadsMode;
    private String jobId;
    private String inspectionLabel;
    private String jobCardLabel;
    private String reserviceLabel;
    private int yellowColor;
    private int blueColor;

    public NewLeadsAdapter(Context context, boolean leadsMode, String jobId) {
        this.context = context;
        this.leadsMode = leadsMode;
        this.jobId = jobId;
        // The labels and colors are resolved once here and reused by every bind.
        inspectionLabel = this.context.getString(R.string.inspection);
        jobCardLabel = this.context.getString(R.string.job_card);
        reserviceLabel = this.context.getString(R.string.reservice_job);
        yellowColor = this.context.getResources().getColor(R.color.yellow_FDAC35);
        blueColor = this.context.getResources().getColor(R.color.blue_2E5FC2);

        statusColors.put("Pending", R.color.status_pending);
        statusColors.put("Job Started", R.color.status_jobstarted);
        statusColors.put("Started", R.color.status_jobstarted);
        statusColors.put("Rescheduled", R.color.status_rescheduled);
        statusColors.put("Cancelled", R.color.status_cancelled);
        statusColors.put("Completed", R.color.status_completed);
        statusColors.put("Paused", R.color.status_paused);
        statusColors.put("Rejected", R.color.status_rejected);
        statusColors.put("Requested",R.color.status_requested);

        // Loaded at construction; leads opened later are picked up only when updateLeads reloads
        // the set.
        seenIds = (HashSet<String>) PrefsHelper.INSTANCE.getStringSet("seenNewLeadsId");
        Log.i(TAG, "NewLeadsAdapter: " + seenIds);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType for a non-null lead; every other type gets the
        // progress layout.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_leads, parent, false);
            return new LeadViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress_loading, parent, false);
            return new LoadingViewHolder(v);
        }
    }

    /**
     * Reloads the seen ids before swapping the list, so the tags reflect leads opened since the
     * last load. It then redraws every row with notifyDataSetChanged.
     */
    public void updateLeads(List<NewLeadsCustomData> newList) {
        seenIds = (HashSet<String>) PrefsHelper.INSTANCE.getStringSet("seenNewLeadsId");
        leads = newList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Any exception, such as malformed lead JSON, is logged and stops the bind. The recycled
        // row then keeps whatever it showed before.
        try {
            if (holder instanceof LeadViewHolder) {
                final LeadViewHolder viewHolder = (LeadViewHolder) holder;

                final NewLeadsCustomData newLeadsCustomData = leads.get(position);

                viewHolder.nameView.setText(newLeadsCustomData.getName());

                String leadJsonStr = newLeadsCustomData.getJsonDataStr();
                // Malformed JSON throws here, and the outer catch skips the rest of the bind.
                JSONObject leadJson = new JSONObject(leadJsonStr);

                // optString yields an empty string when relocationType is missing, so such leads
                // fall through to their plain lead type.
                if(leadJson.optString("relocationType").equals("MOVERS_ONLY")){
                    viewHolder.leadTypeView.setText("City Tempo");
                }
                else if(leadJson.optString("relocationType").equals("VEHICLE_SHIFT")){
                    viewHolder.leadTypeView.setText("Vehicle Shifting");
                }
                else {
                    viewHolder.leadTypeView.setText(newLeadsCustomData.getLeadType());
                }

                // Applies when relocationType is neither empty nor the text "null" and
                // jobStartTime is nonzero: a start later than now reads "Pickup Location" and an
                // earlier one reads "Drop Location". A start exactly equal to now, or a missing or
                // zero start, lands in the third branch and also reads "Pickup Location". Without
                // a relocationType the label is just "Location". Example: a start one hour ahead
                // gives Pickup; one hour past gives Drop.
                if ((!leadJson.optString("relocationType").isEmpty() && !"null".equals(leadJson.optString("relocationType")) && leadJson.has("jobStartTime") && leadJson.optLong("jobStartTime") != 0) && leadJson.optLong("jobStartTime") > System.currentTimeMillis()) {
                    viewHolder.locationView.setText("Pickup Location");
                } else if ((!leadJson.optString("relocationType").isEmpty() && !"null".equals(leadJson.optString("relocationType")) && leadJson.has("jobStartTime") && leadJson.optLong("jobStartTime") != 0) && leadJson.optLong("jobStartTime") < System.currentTimeMillis()) {
                    viewHolder.locationView.setText("Drop Location");
                } else if ((!leadJson.optString("relocationType").isEmpty() && !"null".equals(leadJson.optString("relocationType")))) {
                    viewHolder.locationView.setText("Pickup Location");
                } else {
                    viewHolder.locationView.setText("Location");
                }

                // An empty date or time uses INVISIBLE, so the view keeps its space. An empty
                // address below uses GONE and collapses.
                if (!TextUtils.isEmpty(newLeadsCustomData.getDate())) {
                    viewHolder.dateView.setVisibility(View.VISIBLE);
                    viewHolder.dateView.setText(newLeadsCustomData.getDate());
                } else {
                    viewHolder.dateView.setVisibility(View.INVISIBLE);
                }

                if (!TextUtils.isEmpty(newLeadsCustomData.getTime())) {
                    viewHolder.timeView.setVisibility(View.VISIBLE);
                    viewHolder.timeView.setText(newLeadsCustomData.getTime());
                } else {
                    viewHolder.timeView.setVisibility(View.INVISIBLE);
                }

                if (!TextUtils.isEmpty(newLeadsCustomData.getAddress())) {
                    viewHolder.addressView.setText(newLeadsCustomData.getAddress());
                    viewHolder.addressView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.addressView.setVisibility(View.GONE);
                }

                // Inspection wins over reservice when both flags are set. Every card except
                // inspection uses the blue color.
                if (newLeadsCustomData.isInspectionRequired()) {
                    viewHolder.cardTypeView.setText(inspectionLabel);
                    viewHolder.cardTypeView.setBackgroundColor(yellowColor);
                    viewHolder.sidebarView.setBackgroundColor(yellowColor);
                } else if(newLeadsCustomData.isReserviceJob() ){
                    viewHolder.cardTypeView.setText(reserviceLabel);
                    viewHolder.cardTypeView.setBackgroundColor(blueColor);
                    viewHolder.sidebarView.setBackgroundColor(blueColor);
                }else {
                    viewHolder.cardTypeView.setText(jobCardLabel);
                    viewHolder.cardTypeView.setBackgroundColor(blueColor);
                    viewHolder.sidebarView.setBackgroundColor(blueColor);
                }

                String imageName = newLeadsCustomData.getImageName();
                // -1 means no icon. getIdentifier returns 0 for an unknown name, and 0 also clears
                // the drawable, so both paths leave the row without an icon.
                int resId = -1;
                try {
                    if (imageName != null && !imageName.isEmpty() && !imageName.equals("null")) {
                        resId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

                // Both branches set the drawable, so a recycled row never keeps the previous
                // lead's icon.
                if (resId != -1) {
                    viewHolder.leadTypeView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                } else {
                    viewHolder.leadTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                // Leads mode hides the tag once the id has been seen; job mode hides it when the
                // sub-state is null or the text "null". When the tag is shown in leads mode, it
                // keeps the text and tint from the layout, because only job mode sets them.
                if ((leadsMode && seenIds.contains(newLeadsCustomData.getId())) || (!leadsMode && (newLeadsCustomData.getSubState() == null || newLeadsCustomData.getSubState().equals("null")))) {
                    viewHolder.newTagView.setVisibility(View.GONE);
                } else {
                    viewHolder.newTagView.setVisibility(View.VISIBLE);
                    if (!leadsMode) {
                        viewHolder.newTagView.setText(newLeadsCustomData.getSubState());
                        if (statusColors.containsKey(newLeadsCustomData.getSubState())) {
                            viewHolder.newTagView.setBackgroundTintList(ContextCompat.getColorStateList(context, statusColors.get(newLeadsCustomData.getSubState())));
                        } else {
                            // A sub-state missing from statusColors gets a null tint, which clears
                            // a color left over from a recycled row.
                            viewHolder.newTagView.setBackgroundTintList(null);
                        }
                    }
                }

                // The label text above is always computed; this check only decides whether the
                // button appears.
                if (newLeadsCustomData.showLocationButton()) {
                    viewHolder.locationView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.locationView.setVisibility(View.GONE);
                }

                // The listeners are replaced on every bind. They look up the lead by the position
                // captured at bind time, reading the list as it stands when the click happens.
                viewHolder.locationView.setOnClickListener(new DebounceClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        try {
                            NewLeadsCustomData newLeadsCustomData = getLead(position);
                            String latitude = newLeadsCustomData.getLatitude();
                            String longitude = newLeadsCustomData.getLongitude();
                            boolean success = AppUtils.INSTANCE.openMap(context, latitude, longitude, null);
                            // A false result from openMap shows a red toast with the
                            // maps-not-installed message.
                            if (!success) {
                                AppUtils.INSTANCE.showRedToast(context.getString(R.string.google_maps_not_installed));
                            }
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                });

                viewHolder.detailsButton.setOnClickListener(new DebounceClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        try {
                            NewLeadsCustomData newLeadsCustomData = getLead(position);
                            String leadType = newLeadsCustomData.getLeadType();
                            // Reservice cards and plain job cards both count as "Servicing". For
                            // example, leadType "Shifting" without inspection in leads mode sends
                            // "ClickDetailButton-Leads-Shifting-Servicing".
                            String subType = newLeadsCustomData.isInspectionRequired() ? "Inspection" : "Servicing";
                            if (leadsMode) {
                                AppUtils.INSTANCE.trackHsEvent("ClickDetailButton-Leads-" + leadType + "-" + subType);
                            } else {
                                // Job mode inserts jobId into the name, for example
                                // "ClickDetailButton-Job-42-Shifting-Inspection".
                                AppUtils.INSTANCE.trackHsEvent("ClickDetailButton-Job-" + jobId + "-" + leadType + "-" + subType);
                            }
                            openLeadDetails(newLeadsCustomData, viewHolder.newTagView);
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                });

                // The whole card does the same as the details button; only the event prefix
                // differs, "ClickListCard" instead of "ClickDetailButton".
                viewHolder.cardLayout.setOnClickListener(new DebounceClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        try {
                            NewLeadsCustomData newLeadsCustomData = getLead(position);
                            String leadType = newLeadsCustomData.getLeadType();
                            String subType = newLeadsCustomData.isInspectionRequired() ? "Inspection" : "Servicing";
                            if (leadsMode) {
                                AppUtils.INSTANCE.trackHsEvent("ClickListCard-Leads-" + leadType + "-" + subType);
                            } else {
                                AppUtils.INSTANCE.trackHsEvent("ClickListCard-Job-" + jobId + "-" + leadType + "-" + subType);
                            }
                            openLeadDetails(newLeadsCustomData, viewHolder.newTagView);
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Passes only the lead JSON and the service type to the detail screen. The id is used here
     * only for the seen set.
     */
    private void openLeadDetails(NewLeadsCustomData newLeadsCustomData, TextView newTagView) {
        try {
            String id = newLeadsCustomData.getId();
            String jsonLead = newLeadsCustomData.getJsonDataStr();
            AppUtils.ServiceType serviceType = newLeadsCustomData.getServiceType();
            Intent intent = new Intent(context, LeadDetailsWebActivity.class);
            intent.putExtra("leadsJsonStr", jsonLead);
            intent.putExtra("serviceType", serviceType);
            context.startActivity(intent);

            // In leads mode, remember the lead as seen and hide its "new" tag
            if (leadsMode) {
                // Reads the stored set afresh instead of using the field, then writes it back with
                // the new id added.
                HashSet<String> seenIds = (HashSet<String>) PrefsHelper.INSTANCE.getStringSet("seenNewLeadsId");
                // An id already in the set is skipped, so reopening a lead neither rewrites the
                // preference nor touches the view.
                if (!seenIds.contains(id)) {
                    newTagView.setVisibility(View.GONE);
                    seenIds.add(newLeadsCustomData.getId());
                    PrefsHelper.INSTANCE.putStringSet("seenNewLeadsId", seenIds);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Has no bounds check; an out-of-range position throws, and the calling click handler logs it.
     */
    private NewLeadsCustomData getLead(int position) {
        return leads.get(position);
    }

    @Override
    public int getItemCount() {
        // Includes the null entries, so progress rows count as items.
        return leads.size();
    }

    // Null entries are shown as loading rows
    @Override
    public int getItemViewType(int position) {
        // 1 is the value onCreateViewHolder tests for to inflate a lead card.
        return (leads.get(position) != null) ? 1 : 0;
    }

    /**
     * Carries only the progress layout. onBindViewHolder binds nothing for it, since it handles
     * only LeadViewHolder.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Finds each child view once, when the row is created, so every bind reuses the references.
     */
    public class LeadViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView cardTypeView;
        public TextView addressView;
        public TextView newTagView;
        public TextView leadTypeView;
        public TextView dateView;
        public TextView timeView;
        public TextView locationView;
        public TextView detailsButton;
        public View sidebarView;
        public ConstraintLayout cardLayout;

        public LeadViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.tv_newleads_name);
            cardTypeView = v.findViewById(R.id.tv_newleads_cardtype);
            addressView = v.findViewById(R.id.tv_newleads_address);
            newTagView = v.findViewById(R.id.tv_newleads_newtag);
            leadTypeView = v.findViewById(R.id.tv_newleads_leadtype);
            dateView = v.findViewById(R.id.tv_newleads_date);
            timeView = v.findViewById(R.id.tv_newleads_time);
            locationView = v.findViewById(R.id.tv_newleads_location);
            detailsButton = v.findViewById(R.id.tv_newleads_details);
            sidebarView = v.findViewById(R.id.vw_sidebar);
            cardLayout = v.findViewById(R.id.cl_newleads);
        }
    }
}
