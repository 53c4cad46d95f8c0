/*
 * Socket adapter for Conscrypt sockets. Through Conscrypt's static helpers it enables session
 * tickets, sets the ALPN protocol list and reads back the negotiated protocol. Sockets that are
 * not Conscrypt sockets are left untouched and yield null.
 */
package net.selladex

import javax.net.ssl.SSLSocket
import org.conscrypt.Conscrypt
import tls.Platform
import tls.TlsFeatureFlags

class ConscryptPlatform : SocketAdapter {
    companion object {
        val instance = ConscryptSocketFactory()
    }

    override fun isSupported(socket: SSLSocket) = Conscrypt.isConscrypt(socket)

    override fun selectProtocol(sslSocket: SSLSocket): String? =
            if (isSupported(sslSocket)) {
                Conscrypt.getApplicationProtocol(sslSocket)
            } else {
                null
            }

    /**
     * Availability depends on TlsFeatureFlags and not on any particular socket.
     */
    override val isAvailable: Boolean
        get() = TlsFeatureFlags.isSupported

    override fun configureProtocols(socket: SSLSocket, hostname: String?, protocols: List<String>) {
        if (isSupported(socket)) {
            Conscrypt.setUseSessionTickets(socket, true)
            Conscrypt.setApplicationProtocols(
                    socket,
                    Platform.protocolNames(protocols).toTypedArray())
        }
    }
}
