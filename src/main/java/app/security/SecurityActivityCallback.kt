/*
 * Ends a SecurityActivity when a result arrives: kind 0 sends a successful transition event and
 * finishes with a SUCCESS ErrorInformation, while any other kind treats the result as a Throwable,
 * sends a failed event with the same startTime and finishes with that error's code and message.
 */
package app.security

import db.ErrorInfo
import `in`.gov.valberio.security.SecurityActivity
import `in`.gov.valberio.utility.errors.ErrorInformation
import `in`.gov.valberio.utility.errors.GenericException
import kotlin.jvm.internal.Lambda

class SecurityActivityCallback(
  val activity: SecurityActivity,
  val startTime: Long,
  val kind: Int
) : Lambda<Any?>(1), (Any?) -> Any? {

  override fun invoke(result: Any?): Any? {
    when (kind) {
      0 -> {
        SecurityActivity.sendTransitionEvent(activity, true, startTime)
        activity.finishWithError(ErrorInformation(0, "SUCCESS", null))
      }
      else -> {
        // For any kind but 0, result must be a Throwable, or this cast throws ClassCastException.
        val error = result as Throwable
        SecurityActivity.sendTransitionEvent(activity, false, startTime)
        // A GenericException supplies its own errorInfo; any other Throwable falls back to
        // ErrorInfo.InternalSA1.
        val errorInformation =
            if (error is GenericException) error.errorInfo else ErrorInfo.InternalSA1
        activity.finishWithError(
            ErrorInformation(errorInformation!!.errorCode, errorInformation.message, error.localizedMessage))
      }
    }
    return Unit
  }
}
