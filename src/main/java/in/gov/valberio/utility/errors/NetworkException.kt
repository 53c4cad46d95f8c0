package `in`.gov.valberio.utility.errors

import androidx.annotation.Keep

/**
 * Unchecked; its message is apiError.errorInfo, the JSON "message" field.
 */
@Keep
data class NetworkException(
    val apiError: ApiError
) : RuntimeException(apiError.errorInfo) {
    override fun toString(): String {
        return "NetworkException(apiError=$apiError)"
    }
}
