/*
 * Shows or hides the webProgressBar in HybridWebFragment's view according to visible, and does
 * nothing when the view has no such bar. requireView throws if the fragment has no view when this
 * runs.
 */
package app.partner.fragments;

import android.view.View;

import com.selrezo.partner.R;

public final class ProgressVisibilityRunnable implements Runnable {
    public final HybridWebFragment fragment;
    public final boolean visible;

    @Override
    public final void run() {
        if (fragment.requireView().findViewById(R.id.webProgressBar) != null) {
            if (visible) {
                fragment.requireView().findViewById(R.id.webProgressBar).setVisibility(View.VISIBLE);
            } else {
                fragment.requireView().findViewById(R.id.webProgressBar).setVisibility(View.GONE);
            }
        }
    }

    public ProgressVisibilityRunnable(HybridWebFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }
}
