package callback

import app.core.ConnectivityProvider
import db.ErrorInfo
import `in`.gov.valberio.network.endpoints.callbackurl.CallbackResOnlineJourney
import `in`.gov.valberio.utility.errors.GenericException
import io.reactivex.Observable
import mapper.CallbackMapper
import java.io.IOException

/**
 * Sends the journey's response to the AUA's callback URL and hands back the AUA's answer.
 */
class CallbackRepository(
    val callbackMapper: CallbackMapper,
    val callbackApi: CallbackApi,
    val connectivityProvider: ConnectivityProvider
) {
    fun sendCallback(requestXml: String, outputResp: String): Observable<CallbackResOnlineJourney> {
        val callbackUrl = callbackMapper.callbackUrl(requestXml)
        if (callbackUrl.isNullOrEmpty()) {
            return Observable.error(GenericException(ErrorInfo.InvalidCallBackURL))
        }
        return callbackApi.sendCallback(callbackUrl, callbackMapper.toRequest(outputResp))
            .onErrorResumeNext { error: Throwable ->
                // Offline and online I/O failures are told apart, as for the server calls.
                if (error is IOException && !connectivityProvider.isConnected()) {
                    Observable.error(GenericException(ErrorInfo.NoNetwork))
                } else {
                    Observable.error(error)
                }
            }
    }
}
