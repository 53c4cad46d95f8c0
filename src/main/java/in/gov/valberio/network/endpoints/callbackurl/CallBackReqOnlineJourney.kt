package `in`.gov.valberio.network.endpoints.callbackurl

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

/**
 * Request class for online journey.
 */
@JacksonXmlRootElement(localName = "Request")
@Keep
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
data class CallBackReqOnlineJourney(
    @param:JsonProperty("Data")
    @get:JsonProperty("Data")
    var data: String
) {
}
