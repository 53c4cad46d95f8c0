package app.network2

import androidx.lifecycle.SavedStateHandlesVM
import androidx.lifecycle.s0_2
import callbacks.EmptyCallback
import connection.ExchangeHolder
import functions.UnitValue
import http2.MultiplexedConnection
import io.reactivex.ObservableEmitter
import java.io.IOException
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.jvm.internal.j_2
import lists.EmptyList
import provider.ModelProvider
import tlsinfo.PeerHandshake
import viewmodel.InitializerFactory
import viewmodel.ModelInitializer

/** Runs one of several bundled tasks on [value], chosen by [actionType]. */
class ConnectionTask(val value: Any?, val actionType: Int) : j_2(0), EmptyCallback {

    /**
     * Kind 6 casts value to a list. Kind 7 invokes value, mapping SSLPeerUnverifiedException to an
     * empty list. Any other kind reads peer certificates from a PeerHandshake, and each must be an
     * X509Certificate.
     */
    val kind: List<*>
        get() = when (actionType) {
            6 -> value as List<*>
            7 ->
                try {
                    (value as EmptyCallback).invoke() as List<*>
                } catch (e: SSLPeerUnverifiedException) {
                    EmptyList.INSTANCE
                }
            else -> (value as PeerHandshake).peerCertificates().map { certificate: Certificate ->
                certificate as X509Certificate
            }
        }

    fun perform() {
        when (actionType) {
            0 -> {
                value as TaskTarget
                throw NullPointerException()
            }
            4 -> {
                // Emits a single true, then completes the stream.
                val emitter = value as ObservableEmitter<Any?>
                emitter.onNext(true)
                emitter.onComplete()
            }
            else -> {
                val connection = value as MultiplexedConnection
                // A failed ping fails the connection instead of propagating the IOException.
                try {
                    connection.writer.writePing(2, 0, false)
                } catch (e: IOException) {
                    connection.failConnection(e)
                }
            }
        }
    }

    /**
     * Kinds 0, 4 and every unlisted kind run perform and return Unit. Kind 9 reaches the
     * PeerHandshake branch of kind.
     */
    override fun invoke(): Any? = when (actionType) {
        0 -> {
            perform()
            UnitValue.INSTANCE
        }
        3 -> {
            // Returns the SavedStateHandlesVM held under the fixed key, built by a factory that
            // knows only that class.
            val owner = value as s0_2
            val initializers = ArrayList<ModelInitializer>()
            initializers.add(ModelInitializer(SavedStateHandlesVM::class.java))
            val factory = InitializerFactory(*initializers.toTypedArray())
            ModelProvider(owner, factory)
                .get(SavedStateHandlesVM::class.java, "androidx.lifecycle.internal.SavedStateHandlesVM") as SavedStateHandlesVM
        }
        4 -> {
            perform()
            UnitValue.INSTANCE
        }
        5 -> value
        6 -> kind
        7 -> kind
        8 -> (value as ExchangeHolder).target.create()
        9 -> kind
        else -> {
            perform()
            UnitValue.INSTANCE
        }
    }
}
