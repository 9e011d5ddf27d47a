/*
 * Adds nothing to ProdWebViewClient; the constructor only passes the host activity up to it.
 */
package app.hybrid;

/**
 * The WebViewClient used when the base URL is a blackbox (test) server. It loads pages as
 * ProdWebViewClient does; certificates are checked the same way.
 */
public class BlackBoxWebViewClient extends ProdWebViewClient {

    public BlackBoxWebViewClient(HybridWebActivity host) {
        super(host);
    }
}
