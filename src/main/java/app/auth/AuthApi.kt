package app.auth

import `in`.gov.valberio.network.models.certificate.CertificateResponse
import io.reactivex.Observable
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The server's certificates (payload encryption, SSL pins), fetched when the token names a
 * certificate hash other than the stored one.
 */
interface AuthApi {
    @POST("faceRdService/v2/certificate")
    fun fetch(@Header("X-Request-Id") requestIdHeader: String): Observable<CertificateResponse>
}
