/*
 * Gson model of an API error with "code" and "message" fields. @Keep stops shrinking from removing
 * or renaming it.
 */
package `in`.gov.valberio.utility.errors

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ApiError(
    @SerializedName("code")
    val code: String,
    @SerializedName("message")
    val message: String
){
    override fun toString(): String {
        return "ApiError(code=$code, message=$message)"
    }
}
