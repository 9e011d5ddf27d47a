package app.partner.fragments;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Objects;

/**
 * Opens the "from date" picker and passes the chosen date to a StartDateListener bound to the same
 * MyJobsFilterFragment.
 */
public final class FromDateClickListener implements View.OnClickListener {
    public final MyJobsFilterFragment fragment;

    public FromDateClickListener(MyJobsFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        MyJobsFilterFragment.DatePickerFragment newFragment = new MyJobsFilterFragment.DatePickerFragment(new StartDateListener(fragment));
        FragmentActivity activity = fragment.getActivity();
        // Throws NullPointerException at once if the filter is no longer attached to an activity.
        Objects.requireNonNull(activity);
        newFragment.show(activity.getSupportFragmentManager(), "from date");
    }
}
