/*
 * Opens an HTTPS connection to the given URL and returns a buffered stream of the response body,
 * or null. The caller reads the returned stream and owns it.
 */
package app.listeners;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

public final class UrlStreamCallable implements Callable {
    public final String url;

    public UrlStreamCallable(String url) {
        this.url = url;
    }

    @Override
    public final Object call() {
        BufferedInputStream bufferedInputStream = null;
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(this.url).openConnection();
            // Only a 200 response yields a stream. Any other code, such as 404, returns null
            // without reading the body.
            if (connection.getResponseCode() == 200) {
                bufferedInputStream = new BufferedInputStream(connection.getInputStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null means either a non-200 code or an IOException, which has already been printed.
        return bufferedInputStream;
    }
}
