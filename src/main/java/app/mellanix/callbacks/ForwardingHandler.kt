/*
 * Adapts one result into the argument another single-argument callback expects, with the kind
 * fixed at construction choosing cast and conversion. Kinds 0, 3, 6 and 8 pass a `String` through,
 * and 1 and 2 a `Boolean`. Kind 7 passes an `ErrorInformation`. Kinds 4, 5 and any other take a
 * `Throwable`, which `handleError` converts or forwards.
 */
package app.mellanix.callbacks

import db.ErrorInfo

import `in`.gov.valberio.utility.errors.ErrorInformation
import `in`.gov.valberio.utility.errors.GenericException

import kotlin.jvm.internal.Lambda

class ForwardingHandler(val callback: (Any?) -> Unit, val kind: Int) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(param: Any?) {
        when (kind) {
            // Each string kind is forwarded unchanged.
            0, 3, 6 -> forward(param as String)
            1 -> callback.invoke(param as Boolean)
            2 -> callback.invoke(param as Boolean)
            4 -> handleError(param as Throwable)
            5 -> handleError(param as Throwable)
            8 -> forward(param as String)
            7 -> {
                val errInfo = param as ErrorInformation
                callback.invoke(errInfo)
            }
            else -> handleError(param as Throwable)
        }
    }

    fun forward(value: String) {
        callback.invoke(value)
    }

    fun handleError(error: Throwable) {
        when(kind) {
            4 -> {
                // A `GenericException` supplies its own `ErrorInfo`, and any other throwable maps
                // to `InternalOM1`. The throwable's localized message becomes the third field.
                val errorInfo: ErrorInfo = if (error is GenericException) {
                    error.errorInfo
                } else {
                    ErrorInfo.InternalOM1
                }
                callback.invoke(ErrorInformation(errorInfo.errorCode, errorInfo.message, error.localizedMessage))
            }
            5 -> {
                // Kind 5 always reports code 9927, whatever the throwable, keeping only its
                // localized message.
                val errorInfo = ErrorInformation(9927, "MellaNix app error 9927", error.localizedMessage)
                callback.invoke(errorInfo)
            }
            else -> {
                // Other kinds hand the raw `Throwable` on unchanged.
                callback.invoke(error)
            }
        }
    }
}
