/*
 * Index of CA certificates, grouped by subject principal, used to find the certificate that signed
 * a given certificate. findIssuer narrows candidates to those whose subject equals the
 * certificate's issuer, then returns the first one whose public key verifies its signature.
 */
package app.trust;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import app.data.Preconditions;

public final class CaCertStore implements IssuerLookup {

    public final LinkedHashMap certsByIssuer;

    /**
     * Sets per principal drop duplicate certificates and keep insertion order, so findIssuer tries
     * candidates in the order they were supplied.
     */
    public CaCertStore(X509Certificate... caCerts) {
        Preconditions.checkParameterNotNull(caCerts, "caCerts");
        LinkedHashMap map = new LinkedHashMap();
        for (X509Certificate certificate : caCerts) {
            Object key = certificate.getSubjectX500Principal();
            // Every certificate must have a subject principal, since it becomes the map key.
            Preconditions.checkValueNotNull(key, "caCert.subjectX500Principal");
            LinkedHashSet x509Certificates = (LinkedHashSet)map.get(key);
            Object object = x509Certificates;
            if (x509Certificates == null) {
                object = new LinkedHashSet();
                map.put(key, object);
            }
            ((Set)object).add(certificate);
        }
        certsByIssuer = map;
    }

    @Override
    public final X509Certificate findIssuer(X509Certificate cert) {
        Object x500Principal = cert.getIssuerX500Principal();
        // Null means no CA with a matching subject, so no signature check is tried.
        Set certsForIssuer = (Set)certsByIssuer.get(x500Principal);
        if (certsForIssuer == null) {
            return null;
        }
        for (Object candidate : certsForIssuer) {
            X509Certificate x509Cert = (X509Certificate)candidate;
            try {
                // verify throws when the signature does not match this key. Any exception moves on
                // to the next candidate sharing the same subject, so rekeyed CAs with one name can
                // all be tried.
                cert.verify(x509Cert.getPublicKey());
                return x509Cert;
            } catch (Exception e) {
                // not signed by this candidate, try the next one
            }
        }
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) return true;
        // Two stores are equal when their principal-to-certificate maps are equal, and hashCode
        // uses the same map so the two stay consistent.
        return obj instanceof CaCertStore && Preconditions.areEqual(
                ((CaCertStore) obj).certsByIssuer, certsByIssuer);
    }

    @Override
    public final int hashCode() {
        return certsByIssuer.hashCode();
    }
}
