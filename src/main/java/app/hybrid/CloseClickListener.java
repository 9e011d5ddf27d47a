/*
 * Click handler that finishes the given HybridWebActivity, so the view it is set on closes that
 * screen.
 */
package app.hybrid;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {

    public final HybridWebActivity host;

    public CloseClickListener(HybridWebActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.finish();
    }
}
