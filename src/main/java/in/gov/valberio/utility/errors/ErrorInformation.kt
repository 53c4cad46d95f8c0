/*
 * Error code, user message and optional internal message. finishWithError serializes this to JSON
 * for the caller.
 */
package `in`.gov.valberio.utility.errors

import androidx.annotation.Keep

@Keep
data class ErrorInformation(
    var errorCode: Int,
    var errorMsg: String,
    val internalErrorMsg: String?
){
    override fun toString(): String {
        return "ErrorInformation(errorCode=$errorCode, errorMsg=$errorMsg, internalErrorMsg=$internalErrorMsg)"
    }
}
