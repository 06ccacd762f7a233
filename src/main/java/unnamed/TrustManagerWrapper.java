/*
 * Chain cleaner that asks Android's X509TrustManagerExtensions to validate a server certificate
 * chain for a host and returns the chain the platform accepts. A CertificateException from
 * validation is rethrown as SSLPeerUnverifiedException with the original as its cause. Equality
 * and hashing depend only on the identity of the wrapped trust manager. Wrappers around the same
 * instance therefore act as equal keys.
 */
package unnamed;

import android.net.http.X509TrustManagerExtensions;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;
import kotlin.jvm.internal.Intrinsics;

public final class TrustManagerWrapper
extends ChainCleaner {
    /**
     * Used only for equality and hashing; validation goes through the extensions object.
     */
    public final X509TrustManager trustManager;
    public final X509TrustManagerExtensions extensions;

    public TrustManagerWrapper(X509TrustManager trustManager, X509TrustManagerExtensions extensions) {
        super();
        Intrinsics.checkNotNullParameter(trustManager, "trustManager");
        this.trustManager = trustManager;
        this.extensions = extensions;
    }

    @Override
    public final List checkServerTrusted(String hostname, List chain) {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Intrinsics.checkNotNullParameter(hostname, "hostname");
        X509Certificate[] certificates = (X509Certificate[]) chain.toArray(new X509Certificate[0]);
        try {
            // The auth type passed is always RSA.
            List<X509Certificate> trusted = this.extensions.checkServerTrusted(certificates, "RSA", hostname);
            Intrinsics.checkNotNullExpressionValue(trusted, "x509TrustManagerExtensio\u2026ficates, \"RSA\", hostname)");
            return trusted;
        }
        catch (CertificateException certificateException) {
            Throwable throwable = new SSLPeerUnverifiedException(certificateException.getMessage());
            throwable.initCause(certificateException);
            // sneakyThrow never returns; the throw here only ends the method for flow analysis.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final boolean equals(Object object) {
        return object instanceof TrustManagerWrapper && ((TrustManagerWrapper)object).trustManager == this.trustManager;
    }

    @Override
    public final int hashCode() {
        // Identity hash, matching the reference comparison in equals.
        return System.identityHashCode(this.trustManager);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
