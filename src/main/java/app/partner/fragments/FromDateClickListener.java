package app.partner.fragments;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Objects;

/**
 * Opens the "from date" picker and passes the chosen date to a StartDateListener bound to the same
 * DatePickerFragment.
 */
public final class FromDateClickListener implements View.OnClickListener {
    public final DatePickerFragment fragment;

    public FromDateClickListener(DatePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        DatePickerFragment picker = this.fragment;
        DatePickerFragment.PickerDialog newFragment = new DatePickerFragment.PickerDialog(new StartDateListener(picker));
        FragmentActivity activity = picker.getActivity();
        // Throws NullPointerException at once if the picker is no longer attached to an activity.
        Objects.requireNonNull(activity);
        newFragment.show(activity.getSupportFragmentManager(), "from date");
    }
}
