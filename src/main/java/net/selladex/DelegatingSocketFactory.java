/*
 * Wraps a SocketProvider and builds the real adapter the first time the provider accepts a socket,
 * then reuses that adapter. selectProtocol returns null and configureProtocols does nothing until
 * a delegate exists.
 */
package net.selladex;

import java.util.List;

import javax.net.ssl.SSLSocket;

import app.data.Preconditions;

/**
 * Socket adapter that lazily obtains its delegate from a provider.
 */
public final class DelegatingSocketFactory implements SocketAdapter {
   /**
    * Once set, this adapter is used for every later socket, even one the provider would reject.
    */
   public SocketAdapter delegate;
   public final SocketProvider provider;

   public DelegatingSocketFactory(SocketProvider provider) {
      this.provider = provider;
   }

   @Override
   public boolean isSupported(SSLSocket sslSocket) {
      return provider.isSupported(sslSocket);
   }

   @Override
   public String selectProtocol(SSLSocket sslSocket) {
      SocketAdapter delegate = getDelegate(sslSocket);

      if (delegate != null) {
         return delegate.selectProtocol(sslSocket);
      } else {
         return null;
      }
   }

   @Override
   public boolean isAvailable() {
      return true;
   }

   @Override
   public void configureProtocols(SSLSocket sslSocket, String sniHostname, List protocols) {
      Preconditions.checkParameterIsNotNull(protocols, "protocols");

      SocketAdapter delegate = getDelegate(sslSocket);

      if (delegate != null) {
         delegate.configureProtocols(sslSocket, sniHostname, protocols);
      }
   }

   /**
    * Synchronized so that two threads arriving together cannot each create a delegate and
    * overwrite the other's.
    */
   public synchronized SocketAdapter getDelegate(SSLSocket sslSocket) {
      if (delegate == null && provider.isSupported(sslSocket)) {
         delegate = provider.create(sslSocket);
      }

      return delegate;
   }
}
