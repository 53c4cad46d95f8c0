/*
 * Mutable holder of per-session crypto state: encryptor, session key, token data, timestamp.
 */
package app.token;

import app.crypto.CertificateEncryptor;

import in.gov.valberio.network.endpoints.token.TokenData;

public final class TokenSession {

   public CertificateEncryptor encrypter;
   public byte[] sessionKey;
   public TokenData tokenData;
   public String timeStamp;

}
