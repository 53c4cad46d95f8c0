/*
 * Builds the PidData XML for a failed capture. forError fills Resp and a CustOpts holding a single
 * txnId Param, and toXML writes the object with a fresh XmlMapper. The txnId goes out in the same
 * Param name/value form the request used, because CaptureRequest's CustOpts and Param classes are
 * reused.
 */
package in.gov.valberio.network.models.createPid;

import androidx.annotation.Keep;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.Collections;

/**
 * The PidData answer the caller gets when a capture fails: Resp carries the error code and text,
 * CustOpts the transaction id of the request.
 */
@JacksonXmlRootElement(localName = "PidData")
@Keep
public class CaptureResponse {
    @JacksonXmlProperty(localName = "Resp")
    public Resp resp;

    @JacksonXmlProperty(localName = "CustOpts")
    public CaptureRequest.CustOpts custOpts;

    @Keep
    public static class Resp {
        /**
         * errCode is a primitive int, so it is always written and reads 0 when never set.
         */
        @JacksonXmlProperty(isAttribute = true)
        public int errCode;
        @JacksonXmlProperty(isAttribute = true)
        public String errInfo;
    }

    public static CaptureResponse forError(int errCode, String errInfo, String txnId) {
        CaptureResponse response = new CaptureResponse();
        response.resp = new Resp();
        response.resp.errCode = errCode;
        response.resp.errInfo = errInfo;
        response.custOpts = new CaptureRequest.CustOpts();
        // singletonList is immutable, so adding a Param to this response later throws
        // UnsupportedOperationException.
        response.custOpts.params = Collections.singletonList(new CaptureRequest.Param("txnId", txnId));
        return response;
    }

    public String toXML() throws JsonProcessingException {
        return new XmlMapper().writeValueAsString(this);
    }
}
