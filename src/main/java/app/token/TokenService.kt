/*
 * Retrofit declaration of the token endpoint: a POST carrying the request body and a transaction
 * id in the X-Request-Id header, returning an RxJava Observable of Token.
 */
package app.token

import `in`.gov.valberio.network.models.token.Token
import `in`.gov.valberio.network.models.token.TokenRequest
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface TokenService {
    @POST("faceRdService/v2/token")
    fun requestToken(
            @Header("X-Request-Id") transactionId: String,
            @Body tokenRequest: TokenRequest
    ): Observable<Token>
}
