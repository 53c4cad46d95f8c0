/*
 * Jackson XML model for a Response element that carries Data as a child element and ResponseCode
 * and ResponseMsg as attributes.
 */
package `in`.gov.valberio.network.endpoints.callbackurl

import androidx.annotation.Keep
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

@JacksonXmlRootElement(localName = "Response")
@Keep
class CallbackResOnlineJourney {
    @JacksonXmlProperty(localName = "Data")
    var data: String? = null

    @JacksonXmlProperty(isAttribute = true, localName = "ResponseCode")
    var responseCode: String? = null
        /**
         * Only this class can assign this value, so outside code can just read the parsed
         * attribute.
         */
        private set

    @JacksonXmlProperty(isAttribute = true, localName = "ResponseMsg")
    var responseMsg: String? = null
        private set
}
