/*
 * Exception wrapping a db.ErrorInfo, whose message field becomes the exception message.
 */
package `in`.gov.valberio.utility.errors

import androidx.annotation.Keep
import db.ErrorInfo

@Keep
class GenericException(
    val errorInfo: ErrorInfo
) : Exception(errorInfo.message)
