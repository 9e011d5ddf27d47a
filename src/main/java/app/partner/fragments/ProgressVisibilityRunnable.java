package app.partner.fragments;

import android.view.View;
import android.widget.ProgressBar;

import com.selrezo.partner.R;

/**
 * Shows or hides the web progress bar as a Runnable, so it may run after the fragment's view has
 * changed.
 */
public final class ProgressVisibilityRunnable implements Runnable {
    public final HybridWebFragment fragment;
    public final boolean visible;

    @Override
    public final void run() {
        // If the progress bar is not found, nothing is done.
        if (((ProgressBar) fragment.requireView().findViewById(R.id.webProgressBar)) != null) {
            // Hiding uses GONE, so the bar frees its layout space.
            if (visible) {
                ((ProgressBar) fragment.requireView().findViewById(R.id.webProgressBar)).setVisibility(View.VISIBLE);
            } else {
                ((ProgressBar) fragment.requireView().findViewById(R.id.webProgressBar)).setVisibility(View.GONE);
            }
        }
    }

    public ProgressVisibilityRunnable(HybridWebFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }
}
