package `in`.gov.valberio.utility.errors

import androidx.annotation.Keep

/**
 * Unchecked; its message is apiError.message, the JSON "message" field.
 */
@Keep
data class NetworkException(
    val apiError: ApiError
) : RuntimeException(apiError.message) {
    override fun toString(): String {
        return "NetworkException(apiError=$apiError)"
    }
}
