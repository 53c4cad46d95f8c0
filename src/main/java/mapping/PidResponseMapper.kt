package mapping

import app.capture.CaptureDependencies
import db.ErrorInfo
import `in`.gov.valberio.network.models.createPid.CaptureRdResponse
import `in`.gov.valberio.utility.errors.GenericException
import io.reactivex.Observable

/**
 * Kind 5: the createPidData answer to the PID block handed to the caller; an answer without one
 * fails with InternalCA4.
 */
class PidResponseMapper(private val dependencies: CaptureDependencies, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        val pidData = (input as CaptureRdResponse).pidData
        return if (pidData.isNullOrEmpty()) {
            Observable.error<String>(GenericException(ErrorInfo.InternalCA4))
        } else {
            Observable.just(pidData)
        }
    }
}
