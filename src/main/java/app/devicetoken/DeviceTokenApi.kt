package app.devicetoken

import `in`.gov.valberio.network.models.nonce.NonceRequest
import `in`.gov.valberio.network.models.nonce.NonceResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The nonce the Play Integrity request is made for, encrypted to the app's NonceRSAKey.
 */
interface DeviceTokenApi {
    @POST("faceRdService/v2/nonce")
    fun getNonce(@Header("X-Request-Id") requestIdHeader: String, @Body nonceRequest: NonceRequest): Observable<NonceResponse>
}
