/*
 * Maps a body shaped {"error":{"code":…,"message":…}}, where the "error" object becomes apiError.
 */
package `in`.gov.valberio.utility.errors

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ApiErrorBody(
    @SerializedName("error")
    val apiError: ApiError
){
    override fun toString(): String {
        return "ApiErrorBody(apiError=$apiError)"
    }
}
