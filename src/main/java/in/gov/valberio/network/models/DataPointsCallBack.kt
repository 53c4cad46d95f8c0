/*
 * Holds a callback URL, an auth token and a request body that may be null.
 */
package `in`.gov.valberio.network.models

import androidx.annotation.Keep

@Keep
data class DataPointsCallBack(val callBackUrl: String, val requestBody: String?, val auaAuthToken: String)
