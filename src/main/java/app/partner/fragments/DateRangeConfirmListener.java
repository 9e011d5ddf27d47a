/*
 * Handles the confirm click of the job filter dialog. It reads the filter values from static
 * fields of MyJobsFilterFragment, not from the dialog instance. It then either warns with a toast
 * or passes status, start and end date to the dialog's listener and dismisses the dialog.
 */
package app.partner.fragments;

import android.view.View;
import android.widget.Toast;

public final class DateRangeConfirmListener implements View.OnClickListener {
    public final MyJobsFilterFragment dialog;

    /**
     * Constructor for DateRangeConfirmListener class.
     * @param dialog takes the reference of the DateRange dialog.
     */
    public DateRangeConfirmListener(MyJobsFilterFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Only an end date without a start date is rejected; both null, or only the end null, pass
        // through.
        if (MyJobsFilterFragment.fromDate == null && MyJobsFilterFragment.endDate != null){
            Toast.makeText(this.dialog.getActivity(),"Incorrect Date Range",Toast.LENGTH_LONG).show();
        }
        else {
            dialog.listener.onFiltersApplied(MyJobsFilterFragment.jobStatusKey, MyJobsFilterFragment.fromDate, MyJobsFilterFragment.endDate);
            this.dialog.dismiss();
        }
    }
}
