package unnamed;

import java.security.cert.X509Certificate;

/** Finds the trusted CA certificate that issued and signed a certificate. */
public interface CertificateIssuerIndex {
    /** The issuer of {@code cert}, or null when none is known. */
    X509Certificate findIssuer(X509Certificate cert);
}
