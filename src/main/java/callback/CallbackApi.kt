package callback

import `in`.gov.valberio.network.endpoints.callbackurl.CallBackReqOnlineJourney
import `in`.gov.valberio.network.endpoints.callbackurl.CallbackResOnlineJourney
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The AUA's callback of the online journey: an XML POST to the URL the request names.
 */
interface CallbackApi {
    @POST
    fun sendCallback(@Url callbackUrl: String, @Body request: CallBackReqOnlineJourney): Observable<CallbackResOnlineJourney>
}
