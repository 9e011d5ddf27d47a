package app.partner.fragments;

import android.view.View;

/**
 * Cancel reports the range as three nulls and then dismisses. picker.listener must be set, or this
 * throws.
 */
public final class CancelClickListener implements View.OnClickListener {
    public final MyJobsFilterFragment fragment;

    public CancelClickListener(MyJobsFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        // Receivers of onFiltersApplied must treat all-null values as a cancel.
        fragment.listener.onFiltersApplied(null, null, null);
        fragment.dismiss();
    }
}
