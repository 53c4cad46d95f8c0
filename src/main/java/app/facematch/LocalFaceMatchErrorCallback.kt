/*
 * Serves as a function-typed error handler. It picks an ErrorInfo for the throwable, records a
 * failed transition from startTime, and passes an XML error response for the transaction, stamped
 * with the current time, to onResult.
 */
package app.facematch

import db.ErrorInfo

import `in`.gov.valberio.core.localFaceMatch.models.LocalFaceMatchDetails
import `in`.gov.valberio.network.models.localfacematch.LocalFaceMatchResponse
import `in`.gov.valberio.utility.errors.GenericException

import java.util.Date

import app.util.DateFormatter

class LocalFaceMatchErrorCallback(
    private val analytics: AnalyticsHandler,
    private val startTime: Long,
    private val onResult: (String) -> Unit,
    private val details: LocalFaceMatchDetails
) :
    (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // Only GenericException supplies its own ErrorInfo; any other throwable gets
        // InternalSMUC1.
        val errorInfo = if (throwable is GenericException) throwable.errorInfo else ErrorInfo.InternalSMUC1
        analytics.logTransition(startTime, false)
        val errorResponse =
            LocalFaceMatchResponse.forError(
                details.txnId,
                DateFormatter.format(Date()),
                errorInfo.errorCode,
                errorInfo.message
            )
        onResult(errorResponse.toXML())
    }
}
