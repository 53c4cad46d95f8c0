/*
 * Supplies a BouncyCastlePlatform adapter, accepting only sockets that are BouncyCastle JSSE
 * sockets while BouncyCastle support is available.
 */
package net.selladex;

import javax.net.ssl.SSLSocket;

import org.bouncycastle.jsse.BCSSLSocket;

import tls.BouncyCastleSupport;

/**
 * Factory for creating BouncyCastle based socket adapters.
 */
public final class BouncyCastleSocketFactory implements SocketProvider {

   @Override
   public boolean isSupported(SSLSocket sslSocket) {
      return BouncyCastleSupport.INSTANCE.isAvailable() && sslSocket instanceof BCSSLSocket;
   }

   @Override
   public SocketAdapter create(SSLSocket sslSocket) {
      // The socket is not inspected here, so isSupported is the only guard;
      // DelegatingSocketFactory calls it before create.
      return new BouncyCastlePlatform();
   }
}
