/*
 * Retry handler for HybridWebActivity. On click it first turns the host's error view off, then
 * reloads the current page in the host's WebView.
 */
package app.hybrid;

import android.view.View;

public class ReloadClickListener implements View.OnClickListener {
    public final HybridWebActivity host;

    public ReloadClickListener(HybridWebActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.showErrorView(false);
        host.webView.reload();
    }
}
