/*
 * Retrofit interface that posts a TelemetryRequest to the saveTelemetry endpoint. The request id
 * goes in the X-Request-Id header, and the response comes back as an RxJava Observable.
 */
package telemetry

import `in`.gov.valberio.network.models.telemetry.TelemetryRequest
import `in`.gov.valberio.network.models.telemetry.TelemetryResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

internal interface TelemetryApi {

    @POST("faceRdService/v2/saveTelemetry")
    fun saveTelemetry(
        @Header("X-Request-Id") requestIdHeader: String,
        @Body telemetryRequest: TelemetryRequest) :
            Observable<TelemetryResponse>
}
