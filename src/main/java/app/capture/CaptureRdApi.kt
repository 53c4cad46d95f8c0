/*
 * Declares the Retrofit POST that sends one CaptureRdRequest to the create-PID endpoint and
 * returns the CaptureRdResponse as an RxJava Observable.
 */
package app.capture

import `in`.gov.valberio.network.models.createPid.CaptureRdRequest
import `in`.gov.valberio.network.models.createPid.CaptureRdResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Retrofit interface for capture-related API calls.
 */
interface CaptureRdApi {

    /**
     * CaptureLambda supplies the header from the transaction id on each call.
     */
    @POST("faceRdService/v2/createPidData")
    fun createPid(
        @Header("X-Request-Id") requestIdHeader: String,
        @Body captureRequest: CaptureRdRequest
    ): Observable<CaptureRdResponse>
}
