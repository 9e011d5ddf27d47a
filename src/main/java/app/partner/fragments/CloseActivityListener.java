package app.partner.fragments;

import android.view.View;

import com.selrezo.partner.activities.GetStartedActivity;

import app.partner.util.DebounceClickListener;

/**
 * Finishes the host activity on a debounced click. The host must be a GetStartedActivity, and the
 * view argument is unused.
 */
public class CloseActivityListener extends DebounceClickListener {

    public final PostCreateAccountFragment fragment;
    public CloseActivityListener(PostCreateAccountFragment fragment, View view) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onDebouncedClick(View v) {
       ((GetStartedActivity)fragment.getActivity()).finish();
    }
}
