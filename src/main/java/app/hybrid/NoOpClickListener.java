/*
 * Click handler that ignores every click; the constructor takes a host activity but keeps no
 * reference to it.
 */
package app.hybrid;

import android.view.View;

public class NoOpClickListener implements View.OnClickListener {
    public NoOpClickListener(HybridWebActivity host) {
    }

    @Override
    public void onClick(View view) {
    }
}
