package app.network;

import android.util.Base64;

import app.config.CertificateSource;

import prefs.Client;

import in.gov.valberio.network.models.certificate.Certificate;
import in.gov.valberio.network.models.config.internal.Purpose;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public final class SslPinHashProvider {

  public final CertificateParser certificateParser;

  public final CertificateSource certificateSource;

  public final Client prefs;

  public SslPinHashProvider(CertificateParser certificateParser, CertificateSource certificateSource, Client client) {
    this.certificateParser = certificateParser;
    this.prefs = client;
    this.certificateSource = certificateSource;
  }

  /**
   * Generates SHA-256 pins from SSL pinning certificates in [allCertificates].
   * 1) Filters certificates by "SSLPinning" purpose.
   * 2) Generates a pin hash for each certificate.
   * 3) Returns a list of successfully generated pins.
   */
  public final ArrayList buildPinHashes(List allCertificates) {
    try {
      ArrayList pinHashes = new ArrayList<>();
      for (Object element : allCertificates) {
        Certificate certDto = (Certificate) element;

        // Check if this certificate is specifically for SSL Pinning
        if (Purpose.SSLPinning == certDto.getPurpose()) {
          String sslCertStr = certDto.getValue();

          java.security.cert.Certificate x509Cert = certificateParser.parse(sslCertStr);

          if (x509Cert != null) {
            // Generate the hash/pin and add it to the list
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The hash covers the encoded public key, not the whole certificate. A reissued
            // certificate with the same key therefore keeps its pin.
            byte[] hashBytes = digest.digest(x509Cert.getPublicKey().getEncoded());

            // Pins take the form "sha256/" followed by the Base64 of the 32-byte digest.
            String sslHashStr = "sha256/" + Base64.encodeToString(hashBytes, Base64.DEFAULT);

            pinHashes.add(sslHashStr);
          }
        }
      }

      return pinHashes;
    } catch (Throwable throwable) {
      // Checked exceptions such as NoSuchAlgorithmException reach the caller unwrapped, though the
      // method declares none.
      throw sneakyThrow(throwable);
    }
  }

  /** Rethrows any throwable, checked ones included, without declaring it. */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
