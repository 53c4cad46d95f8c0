/*
 * Exception carrying an ErrorInformation, whose errorMsg becomes the exception message.
 */
package `in`.gov.valberio.utility.errors

import androidx.annotation.Keep

@Keep
class CommonException(
    val errorInfo: ErrorInformation
) : Exception(errorInfo.errorMsg)
