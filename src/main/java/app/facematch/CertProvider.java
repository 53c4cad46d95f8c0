package app.facematch;

/** Marker of the certificate sources a VerifierConfig carries. */
public interface CertProvider {
}
