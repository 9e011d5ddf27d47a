/*
 * Forwards any click to the onDone callback held in the hosting HybridWebFragment's mainActivity
 * field, and does nothing while that field is null.
 */
package app.partner.fragments;

import android.view.View;

import app.callback.CompletionCallback;

public final class ActionClickListener implements View.OnClickListener {
    public final HybridWebFragment fragment;

    @Override
    public final void onClick(View view) {
        CompletionCallback callback = fragment.mainActivity;
        if (callback != null) {
            callback.onDone();
        }
    }

    public ActionClickListener(HybridWebFragment fragment) {
        this.fragment = fragment;
    }
}
