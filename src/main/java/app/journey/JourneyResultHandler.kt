/*
 * Turns a network call's outcome into one callback invocation, clearing the ApiCaller's
 * disposables first. Mode 1 treats the input as a successful CallbackResOnlineJourney and forwards
 * it unchanged. Every other mode treats the input as a Throwable and routes it through
 * handleError, which chooses between raw error info and an ErrorInformation.
 */
package app.journey

import db.ErrorInfo
import `in`.gov.valberio.network.endpoints.callbackurl.CallbackResOnlineJourney
import `in`.gov.valberio.utility.errors.CommonException
import `in`.gov.valberio.utility.errors.ErrorInformation
import `in`.gov.valberio.utility.errors.GenericException
import java.net.SocketTimeoutException
import kotlin.jvm.internal.Lambda

/**
 * The arity 1 passed to Lambda matches the single argument of invoke.
 */
class JourneyResultHandler(
    val apiCaller: ApiCaller,
    val callback: (Any?) -> Any?,
    val mode: Int,
) : Lambda<Unit>(1), (Any?) -> Unit {
   // Mode 0 forwards the raw error info; any other mode wraps the error in an ErrorInformation.
   fun handleError(e: Throwable) {
    when (mode) {
        0 -> {
            // Pending subscriptions on the ApiCaller are cleared before the callback runs, on every
            // path.
            apiCaller.disposables.clear()
            callback.invoke((e as? GenericException)?.errorInfo ?: ErrorInfo.InternalCP1)
        }

        else -> {
            apiCaller.disposables.clear()
            // Branches are checked in order: a SocketTimeoutException becomes code 903 with an
            // empty internal message, and a CommonException copies its errorInfo fields.
            when (e) {
                is SocketTimeoutException -> {
                    callback.invoke(
                        ErrorInformation(
                            903,
                            "Failed to connect with server (Timed out)",
                            ""
                        )
                    )
                }

                is CommonException -> {
                    callback.invoke(
                        ErrorInformation(
                            e.errorInfo.errorCode,
                            e.errorInfo.errorMsg,
                            e.errorInfo.internalErrorMsg
                        )
                    )
                }

                else -> {
                    // The fallback here is InternalAP1, unlike InternalCP1 in mode 0, and the
                    // exception's localized message fills the third field.
                    val error = (e as? GenericException)?.errorInfo ?: ErrorInfo.InternalAP1
                    callback.invoke(
                        ErrorInformation(
                            error.errorCode,
                            error.message,
                            e.localizedMessage
                        )
                    )
                }
            }
        }
    }
}

    override fun invoke(result: Any?) {
        when(mode){
            // A non-Throwable input makes this cast throw ClassCastException before any callback
            // runs.
            0 -> handleError(result as Throwable)
            1 ->{
                val response = result as CallbackResOnlineJourney
                apiCaller.disposables.clear()
                callback.invoke(response)
            }

            else -> {
                handleError(result as Throwable) } } } }
