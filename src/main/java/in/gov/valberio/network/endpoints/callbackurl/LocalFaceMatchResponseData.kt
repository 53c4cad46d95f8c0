/*
 * Jackson XML model for a localFaceMatchResponseData element holding Data, Hmac and Skey, which
 * toXml turns back into an XML string.
 */
package `in`.gov.valberio.network.endpoints.callbackurl

import androidx.annotation.Keep
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement
import `in`.gov.valberio.network.models.createPid.Data
import `in`.gov.valberio.network.models.createPid.Skey

@JacksonXmlRootElement(localName = "localFaceMatchResponseData")
@Keep
class LocalFaceMatchResponseData {


    @JacksonXmlProperty(isAttribute = true)
    var Data: Data? = null

    @JacksonXmlProperty(isAttribute = true)
    var Hmac: String? = null

    @JacksonXmlProperty(isAttribute = true)
    var Skey: Skey? = null


    /**
     * Serializes this response model to XML
     */
    fun toXml(): String {
        // Each call builds a new XmlMapper, which serializes the current field values and handles
        // null fields with the mapper's default settings.
        val xmlMapper = XmlMapper()
        return xmlMapper.writeValueAsString(this)
    }
}
