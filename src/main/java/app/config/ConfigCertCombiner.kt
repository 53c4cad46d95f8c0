/*
 * Combines a parsed configuration with its certificates into one AppConfigWithCert value pushed to
 * an RxJava emitter that the caller passes in, with the branch chosen by the id given at
 * construction.
 */
package app.config

import `in`.gov.valberio.network.core.AppCertificates
import `in`.gov.valberio.network.models.config.internal.AppConfigWithCert
import `in`.gov.valberio.network.models.config.internal.AppConfiguration
import io.reactivex.ObservableEmitter
import kotlin.coroutines.CoroutineContext

/**
 * Id 0 pairs a config with its certificates and emits one AppConfigWithCert. It does not complete
 * the emitter.
 */
internal class ConfigCertCombiner(private val emitter: Any?, private val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? {
        when (kind) {
            0 -> {
                // The argument order is fixed: configuration first, certificates second. Swapped
                // arguments or the wrong types fail the casts with a ClassCastException before
                // anything is emitted.
                val configuration = first as AppConfiguration
                val certificates = second as AppCertificates
                (emitter as ObservableEmitter<Any>).onNext(
                    AppConfigWithCert(
                        configuration, certificates,
                    ),
                )
                // The Unit result carries no data; the combined value reaches subscribers only
                // through the emitter.
                return Unit
            }

            else -> {
                val count = (first as Number).toInt()
                val element = second as CoroutineContext.Element
                element.key
                (emitter as Any).javaClass
                throw NullPointerException()
            }
        }
    }
}
