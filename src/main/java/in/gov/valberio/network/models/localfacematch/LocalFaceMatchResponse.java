/*
 * Models the localFaceMatchResponse XML element sent back for a request, with all its data held as
 * attributes. The two factories cover the outcomes: forError records an error code and text with
 * no responseCode, and forSuccess sets responseCode "0", errCode 0 and no errInfo. toXML and
 * fromXML each convert with a fresh XmlMapper.
 */
package in.gov.valberio.network.models.localfacematch;

import androidx.annotation.Keep;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.IOException;

@JacksonXmlRootElement(localName = "localFaceMatchResponse")
@Keep
public class LocalFaceMatchResponse {
    @JacksonXmlProperty(isAttribute = true)
    private String requestId;
    @JacksonXmlProperty(isAttribute = true)
    private String responseCode;
    @JacksonXmlProperty(isAttribute = true)
    private String dateTime;
    /**
     * This is a primitive int, so a parsed response that lacks the errCode attribute reads as 0.
     */
    @JacksonXmlProperty(isAttribute = true)
    private int errCode;
    @JacksonXmlProperty(isAttribute = true)
    private String errInfo;

    public static LocalFaceMatchResponse forError(String requestId, String dateTime, int errCode, String errInfo) {
        return new LocalFaceMatchResponse(requestId, dateTime, errCode, errInfo);
    }

    public static LocalFaceMatchResponse forSuccess(String requestId, String dateTime) {
        return new LocalFaceMatchResponse(requestId, "0", dateTime, 0, null);
    }

    /**
     * Leaves responseCode null; only forError uses it.
     */
    private LocalFaceMatchResponse(String requestId, String dateTime, int errCode, String errInfo) {
        this.requestId = requestId;
        this.dateTime = dateTime;
        this.errCode = errCode;
        this.errInfo = errInfo;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrInfo() {
        return errInfo;
    }

    private LocalFaceMatchResponse(String requestId, String responseCode, String dateTime, int errCode, String errInfo) {
        this.requestId = requestId;
        this.responseCode = responseCode;
        this.dateTime = dateTime;
        this.errCode = errCode;
        this.errInfo = errInfo;
    }

    /**
     * Jackson needs this no-argument constructor to build an instance before it fills the fields
     * in fromXML.
     */
    public LocalFaceMatchResponse() {
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrInfo(String errInfo) {
        this.errInfo = errInfo;
    }

    public String toXML() throws JsonProcessingException {
        return new XmlMapper().writeValueAsString(this);
    }

    public static LocalFaceMatchResponse fromXML(String localFaceMatchResponse) throws IOException {
        // Unlike the request parser, this mapper keeps Jackson's default of failing on unknown
        // properties, so an unmapped attribute throws.
        ObjectMapper objectMapper = new XmlMapper();
        return objectMapper.readValue(localFaceMatchResponse, LocalFaceMatchResponse.class);
    }
}
