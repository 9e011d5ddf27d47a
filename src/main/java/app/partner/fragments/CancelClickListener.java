package app.partner.fragments;

import android.view.View;

/**
 * Cancel reports the range as three nulls and then dismisses. picker.listener must be set, or this
 * throws.
 */
public final class CancelClickListener implements View.OnClickListener {
    public final DatePickerFragment fragment;

    public CancelClickListener(DatePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        DatePickerFragment picker = this.fragment;

        // Receivers of onDateRangeSelected must treat all-null values as a cancel.
        picker.listener.onDateRangeSelected(null, null, null);
        picker.dismiss();
    }
}
