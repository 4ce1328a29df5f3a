/*
 * Indexes CA certificates by subject name so OkHttp can find the CA that signed a given
 * certificate. A lookup takes the certificate's issuer name and fetches the CAs with that subject.
 * It returns the one whose public key verifies the signature. Equality and hashing follow the
 * index map.
 */
package unnamed;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import okhttp3.internal.tls.TrustRootIndex;

public final class TrustedCaIndex implements TrustRootIndex {
    public final Map certsByIssuer;

    public TrustedCaIndex(X509Certificate... caCerts) {
        Map m = new LinkedHashMap();

        // Several CAs may share a subject, so each name maps to an insertion-ordered set, and a
        // certificate given twice is kept once.
        for (X509Certificate caCert : caCerts) {
            X500Principal subjectX500Principal = caCert.getSubjectX500Principal();
            Object certs = m.get(subjectX500Principal);
            if (certs == null) {
                certs = new LinkedHashSet();
                m.put(subjectX500Principal, certs);
            }

            ((Set) certs).add(caCert);
        }

        this.certsByIssuer = m;
    }

    @Override
    public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
        X500Principal issuer = cert.getIssuerX500Principal();
        Set candidates = (Set)this.certsByIssuer.get(issuer);
        // No CA with a matching subject means no issuer is known.
        if (candidates == null) {
            return null;
        }

        // The first candidate whose public key verifies the signature is the issuer
        for (Object candidate : candidates) {
            X509Certificate caCert = (X509Certificate) candidate;
            try {
                // verify throws on a mismatched key or a bad signature, which moves the loop on to
                // the next candidate.
                cert.verify(caCert.getPublicKey());
            } catch (Exception e) {
                continue;
            }

            return caCert;
        }

        return null;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (other instanceof TrustedCaIndex) {

            // Two indexes are equal when they map the same subjects to equal certificate sets.
            return Objects.equals(((TrustedCaIndex)other).certsByIssuer, this.certsByIssuer);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return this.certsByIssuer.hashCode();
    }
}
