/*
 * Turns the final response string of a journey into the shown result and logs a journey event
 * timed from `startTime`. Kind 0 records success and returns the response as is. Any other kind
 * records failure and tries to read the response XML as a `LocalFaceMatchResponse` so its error
 * code and info become the displayed error.
 */
package app.mellanix.callbacks

import com.fasterxml.jackson.dataformat.xml.XmlMapper

import `in`.gov.valberio.core.CoreActivity
import `in`.gov.valberio.network.models.localfacematch.LocalFaceMatchResponse
import `in`.gov.valberio.utility.errors.ErrorInformation

import kotlin.jvm.internal.Lambda

class CoreResponseHandler(val activity: CoreActivity, val startTime: Long, val kind: Int) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(param: Any?) {
        // Both branches take a `String`, and the kind only matters inside `handleResponse`.
        return when (kind) {
            0 -> {
                handleResponse(param as String)
            }
            else -> {
                handleResponse(param as String)
            }
        }
    }

    fun handleResponse(response: String) {
        when(kind) {
            0 -> {
                activity.logJourneyEvent(startTime, true)
                activity.showResult(isSuccess = true, captureResponse = response)
            }
            else -> {
                activity.logJourneyEvent(startTime, false)

                // Parse into LocalFaceMatchResponse so that errCode drives the mapped error.
                val parsedLfm: LocalFaceMatchResponse? = try {
                    // A fresh `XmlMapper` is built per call, and any deserialization exception
                    // yields null instead of propagating.
                    XmlMapper().readValue(response, LocalFaceMatchResponse::class.java)
                } catch (_: Exception) {
                    null
                }

                val errInfo = parsedLfm?.let { lfm ->
                    ErrorInformation(
                        lfm.errCode,
                        lfm.errInfo.toString(),
                        ""
                    )
                }

                // If parsing failed, `errInfo` is null, but the raw response is still returned as
                // a failed result.
                activity.showResult(isSuccess = false, captureResponse = response, errorInformation = errInfo)
            }
        }
    }
}
