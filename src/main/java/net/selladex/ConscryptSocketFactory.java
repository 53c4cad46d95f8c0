package net.selladex;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

import tls.ConscryptSupport;
import tls.TlsFeatureFlags;

/**
 * Factory for creating Conscrypt based socket adapters.
 */
public final class ConscryptSocketFactory implements SocketProvider {

   @Override
   public boolean isSupported(SSLSocket sslSocket) {
      // The value is read but not used.
      boolean enabled = TlsFeatureFlags.enabled;
      // Only Conscrypt sockets qualify, and only while Conscrypt is available.
      return ConscryptSupport.isAvailable() && Conscrypt.isConscrypt(sslSocket);
   }

   @Override
   public SocketAdapter create(SSLSocket sslSocket) {
      // Each call returns a new adapter without looking at the socket.
      return new ConscryptPlatform();
   }
}
