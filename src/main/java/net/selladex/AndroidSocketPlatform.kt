/*
 * Socket adapter for TLS sockets recognised by android.net.ssl.SSLSockets, available from API
 * level 29. It sets the ALPN protocols through SSLParameters and reads back the negotiated
 * protocol, reporting an empty or absent result as null.
 */
package net.selladex

import android.annotation.SuppressLint
import android.net.ssl.SSLSockets
import app.config.SdkVersion
import compat.SslSocketCompat
import java.io.IOException
import javax.net.ssl.SSLSocket
import tls.Platform

class AndroidSocketPlatform : SocketAdapter {
    companion object {
        // SSLSockets and the ALPN accessors came with API level 29.
        val minApiVersion = SdkVersion(29, 0)
    }

    override fun isSupported(socket: SSLSocket) = SSLSockets.isSupportedSocket(socket)

    override fun selectProtocol(socket: SSLSocket): String? {
        try {
            val protocol = socket.applicationProtocol
            // An empty string means nothing was negotiated, so it is reported as null, the same as
            // a missing value.
            return if (protocol == null || protocol == "") null else protocol
        }
        catch (e : UnsupportedOperationException){
            return null;
        }
    }

    override val isAvailable: Boolean
        get() = minApiVersion.isAtLeast

    @SuppressLint("NewApi")
    override fun configureProtocols(socket: SSLSocket, hostname: String?, protocols: List<String>) {
        try {
            SslSocketCompat.prepare(socket)
            val sslParameters = socket.sslParameters
            sslParameters.applicationProtocols =
                    Platform.protocolNames(protocols).toTypedArray()
            // getSSLParameters returns a copy, so the changed object must be set back on the
            // socket to take effect.
            socket.sslParameters = sslParameters
        } catch (e : IllegalArgumentException) {
            // The platform's IllegalArgumentException is rethrown as IOException, so callers see a
            // network error.
            throw IOException("Android internal error", e)
        }
    }

}
