package mapper

import `in`.gov.valberio.network.endpoints.callbackurl.CallBackReqOnlineJourney
import `in`.gov.valberio.network.models.createPid.CaptureRequest

/**
 * From the journey to the callback: where it goes (the request's callBackUrl) and what it carries
 * (the response the caller got).
 */
class CallbackMapper {
    fun callbackUrl(requestXml: String): String? = CaptureRequest.captureRequestFromXML(requestXml).callBackUrl

    fun toRequest(outputResp: String): CallBackReqOnlineJourney = CallBackReqOnlineJourney(outputResp)
}
