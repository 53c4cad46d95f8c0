/*
 * Socket adapter for Bouncy Castle JSSE sockets. It recognises BCSSLSocket instances, writes the
 * ALPN protocol list into their parameters and reads back the negotiated protocol, reporting an
 * empty result as null.
 */
package net.selladex

import javax.net.ssl.SSLSocket
import org.bouncycastle.jsse.BCSSLSocket
import tls.BouncyCastleSupport
import tls.Platform

class BouncyCastlePlatform : SocketAdapter {
    companion object {
        val instance = BouncyCastleSocketFactory()
    }
    override fun isSupported(socket: SSLSocket) = socket is BCSSLSocket

    override fun selectProtocol(sslSocket: SSLSocket): String? {
        // The cast throws ClassCastException for a socket that is not a BCSSLSocket.
        val protocol = (sslSocket as BCSSLSocket).applicationProtocol
        return if (protocol == null || protocol == "") null else protocol
    }

    override val isAvailable: Boolean
        get() = BouncyCastleSupport.isAvailable

    override fun configureProtocols(socket: SSLSocket, hostname: String?, protocols: List<String>) {
        if (socket is BCSSLSocket) {
            val sslParameters = socket.parameters
            sslParameters.applicationProtocols =
                Platform.protocolNames(protocols).toTypedArray()
            // The modified parameters are written back so the socket uses them.
            socket.parameters = sslParameters
        }
    }
}
