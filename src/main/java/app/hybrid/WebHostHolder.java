/*
 * Keeps a HybridWebActivity reference as a TimerCallback and declares no methods of its own.
 */
package app.hybrid;

import app.timer.TimerCallback;

public class WebHostHolder implements TimerCallback {
    public final HybridWebActivity host;

    public WebHostHolder(HybridWebActivity host) {
        this.host = host;
    }
}
