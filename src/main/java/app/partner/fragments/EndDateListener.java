package app.partner.fragments;

import android.widget.TextView;

import java.util.Calendar;

/**
 * Writes the picked date into the fragment's end field and into the static endDate.
 */
public final class EndDateListener implements MyJobsFilterFragment.DatePickerFragment.OnDateSetListener {
    public final MyJobsFilterFragment fragment;

    public EndDateListener(MyJobsFilterFragment from) {
        super();
        this.fragment = from;
    }

    @Override
    public void onDateSelected(int year, int monthOfYear, int dayOfMonth, String tag) {
        Calendar instance = Calendar.getInstance();
        // monthOfYear is taken as Calendar's zero-based month. Hour and minute keep the current
        // time.
        instance.set(year, monthOfYear, dayOfMonth);
        // The static value is set even when the view is null, so the choice is kept without a
        // view.
        String date = MyJobsFilterFragment.endDate = this.fragment.dateFormat.format(instance.getTime());
        TextView textView = this.fragment.endDateView;
        if (textView != null) {
            textView.setText(date);
        }
    }
}
