/*
 * Delivers HTTP/2 connection events to the connection's listener as a callable task. Kind 1 passes
 * peer settings; any other kind passes a new stream. If the stream handler throws IOException, the
 * failure is logged and the stream is closed with a protocol error.
 */
package app.network

import callbacks.EmptyCallback
import functions.UnitValue
import http2.MultiplexedConnection
import http2.MultiplexedStream
import http2.PeerSettings
import http2.StreamErrorCode
import java.io.IOException
import kotlin.jvm.internal.j_2
import kotlin.jvm.internal.o_2
import tls.Platform

class Http2ListenerTask(
    val kind: Int,
    val connection: MultiplexedConnection,
    val payload: Any?,
) : j_2(0), EmptyCallback {

    fun notifyListener() {
        when (kind) {
            // The payload must be an o_2 whose b is a PeerSettings.
            1 -> connection.listener.onSettings(connection, (payload as o_2).b as PeerSettings)
            else -> try {
                connection.listener.onStream(payload as MultiplexedStream)
            } catch (e: IOException) {
                Platform.log(4, "Http2Connection.Listener failure for " + connection.connectionName, e)
                // Any IOException from closing is ignored, so only the listener failure gets
                // logged.
                try {
                    (payload as MultiplexedStream).close(StreamErrorCode.PROTOCOL_ERROR, e)
                } catch (ignored: IOException) {
                }
            }
        }
    }

    override fun invoke(): Any? {
        when (kind) {
            // Both branches make the same call, because notifyListener checks kind itself.
            1 -> notifyListener()
            else -> notifyListener()
        }
        return UnitValue.INSTANCE
    }
}
