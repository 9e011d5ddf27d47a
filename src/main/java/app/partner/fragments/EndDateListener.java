/*
 * Receives the end date chosen in the filter's date picker. It formats the date with the
 * fragment's dateFormat, stores it in the static MyJobsFilterFragment.endDate, and shows it in
 * endDateView when that view exists.
 */
package app.partner.fragments;

import android.widget.TextView;

import java.util.Calendar;

public final class EndDateListener implements MyJobsFilterFragment.DatePickerFragment.OnDateSetListener {
    public final MyJobsFilterFragment fragment;

    public EndDateListener(MyJobsFilterFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onDateSelected(int year, int monthOfYear, int dayOfMonth, String tag) {
        Calendar calendar = Calendar.getInstance();
        // The month is zero-based, as Calendar expects. Hour, minute and second keep the current
        // time.
        calendar.set(year, monthOfYear, dayOfMonth);
        // The value is assigned to a static field, so it is shared across fragment instances, and
        // is also used for display.
        String date = MyJobsFilterFragment.endDate = this.fragment.dateFormat.format(calendar.getTime());
        TextView textView = this.fragment.endDateView;
        if (textView != null) {
            textView.setText(date);
        }
    }
}
