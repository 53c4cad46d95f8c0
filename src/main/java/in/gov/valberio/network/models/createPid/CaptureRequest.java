/*
 * Maps a PidOptions XML document onto public fields with Jackson XML. Attributes become strings on
 * the root and on Opts, and each repeated Param element becomes one entry in the CustOpts list.
 * captureRequestFromXML is the entry point; getParam and the three named accessors then read from
 * the parsed CustOpts by a linear scan, so they only see values once parsing has filled custOpts.
 */
package in.gov.valberio.network.models.createPid;

import androidx.annotation.Keep;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.IOException;
import java.util.List;

/**
 * The caller's PidOptions request: ver and env attributes, the Opts element and the CustOpts
 * parameters (txnId, language, callBackUrl, ...).
 */
@JacksonXmlRootElement(localName = "PidOptions")
@Keep
public class CaptureRequest {
    @JacksonXmlProperty(isAttribute = true)
    public String ver;
    @JacksonXmlProperty(isAttribute = true)
    public String env;

    @JacksonXmlProperty(localName = "Opts")
    public Opts opts;

    @JacksonXmlProperty(localName = "CustOpts")
    public CustOpts custOpts;

    @Keep
    public static class Opts {
        /**
         * Every Opts attribute is kept as a string, so nothing here checks or converts numbers;
         * fCount="0" stays the text "0".
         */
        @JacksonXmlProperty(isAttribute = true) public String fCount;
        @JacksonXmlProperty(isAttribute = true) public String fType;
        @JacksonXmlProperty(isAttribute = true) public String iCount;
        @JacksonXmlProperty(isAttribute = true) public String iType;
        @JacksonXmlProperty(isAttribute = true) public String pCount;
        @JacksonXmlProperty(isAttribute = true) public String pType;
        @JacksonXmlProperty(isAttribute = true) public String format;
        @JacksonXmlProperty(isAttribute = true) public String pidVer;
        @JacksonXmlProperty(isAttribute = true) public String timeout;
        @JacksonXmlProperty(isAttribute = true) public String otp;
        @JacksonXmlProperty(isAttribute = true) public String wadh;
        @JacksonXmlProperty(isAttribute = true) public String posh;
    }

    @Keep
    public static class CustOpts {
        /**
         * With wrapping off, Param elements sit directly under CustOpts, so <CustOpts><Param
         * name="txnId" value="t1"/></CustOpts> gives a one-entry list with no extra wrapper
         * element.
         */
        @JacksonXmlElementWrapper(useWrapping = false)
        @JacksonXmlProperty(localName = "Param")
        public List<Param> params;
    }

    @Keep
    public static class Param {
        @JacksonXmlProperty(isAttribute = true)
        public String name;
        @JacksonXmlProperty(isAttribute = true)
        public String value;

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Jackson needs this no-argument constructor to create Param while reading, because the
         * two-argument one carries no creator annotation.
         */
        public Param() {
        }
    }

    /**
     * Value of the first CustOpts Param with this name, or null when there is none.
     */
    public String getParam(String name) {
        if (custOpts == null || custOpts.params == null) {
            return null;
        }
        for (Param param : custOpts.params) {
            // Calling equals on the argument means a Param without a name attribute is simply
            // skipped, while a null name throws NullPointerException once the list has entries.
            if (name.equals(param.name)) {
                return param.value;
            }
        }
        return null;
    }

    public String getTxnId() {
        return getParam("txnId");
    }

    public String getLanguage() {
        return getParam("language");
    }

    public String getCallBackUrl() {
        return getParam("callBackUrl");
    }

    /**
     * Unknown attributes and elements (a Signature among them) are ignored; a document that is not
     * a PidOptions XML, or has no Opts element, throws IllegalArgumentException.
     */
    public static CaptureRequest captureRequestFromXML(String xml) {
        CaptureRequest request;
        try {
            // A fresh mapper is built per call, so no configuration is shared between calls.
            ObjectMapper objectMapper = new XmlMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            request = objectMapper.readValue(xml, CaptureRequest.class);
        } catch (IOException e) {
            // Jackson's parse errors are IOExceptions; wrapping them as unchecked lets callers
            // such as callbackUrl call this without a try, with the cause kept.
            throw new IllegalArgumentException("Invalid PidOptions", e);
        }
        // Guarding a null result as well as a missing Opts lets every caller use opts without its
        // own null check.
        if (request == null || request.opts == null) {
            throw new IllegalArgumentException("PidOptions without Opts");
        }
        return request;
    }
}
