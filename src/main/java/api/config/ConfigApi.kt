/*
 * Declares the Retrofit POST that sends a ConfigRequest to the config endpoint with a
 * caller-supplied X-Request-Id header and returns the ConfigResponse as an RxJava Observable.
 */
package api.config

import `in`.gov.valberio.network.endpoints.config.server.ConfigRequest
import `in`.gov.valberio.network.endpoints.config.server.ConfigResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Retrofit interface for config-related API calls.
 */
interface ConfigApi {

    @POST("faceRdService/v2/config")
    fun fetchConfig(
        @Header("X-Request-Id") requestIdHeader: String,
        @Body configData: ConfigRequest
    ): Observable<ConfigResponse>
}
