/*
 * Wraps the platform's default X509 trust manager and forwards every client check, server check
 * and issuer query to it unchanged, so a failing check throws the same CertificateException the
 * default would.
 */
package app.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Used for blackbox builds. Delegates to the platform default trust manager, so it trusts exactly
 * what that trust manager trusts.
 */
public class CustomTrustManager implements X509TrustManager {
    public final X509TrustManager defaultTrustManager;

    public CustomTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trusted certificates.
        factory.init((KeyStore) null);
        // Only the first manager the factory returns is used, cast to X509TrustManager.
        defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
