/*
 * Runnable that makes the host's loader layout visible again. HybridChromeClient hides the same
 * layout once page progress reaches 100.
 */
package app.hybrid;

import android.view.View;

/**
 * Shows the loader layout.
 */
public class ProgressShower implements Runnable {
    public final HybridWebActivity host;

    public ProgressShower(HybridWebActivity host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.loaderLayout.setVisibility(View.VISIBLE);
    }
}
