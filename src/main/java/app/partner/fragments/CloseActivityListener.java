package app.partner.fragments;

import android.view.View;

import app.partner.util.DebounceClickListener;

/**
 * Finishes the host activity, GetStartedActivity, on a debounced click. The view argument is
 * unused.
 */
public class CloseActivityListener extends DebounceClickListener {

    public final PostCreateAccountFragment fragment;
    public CloseActivityListener(PostCreateAccountFragment fragment, View view) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onDebouncedClick(View v) {
       fragment.getActivity().finish();
    }
}
