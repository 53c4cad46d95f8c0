package in.gov.valberio.network.models.localfacematch;

import android.util.Base64;

import androidx.annotation.Keep;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * An AADHAAR eKYC document: its UidData element holds the resident's photo (Pht, Base64).
 */
@Keep
public class Ekyc implements VerifiableDocument {
    @JacksonXmlProperty(localName = "UidData")
    private UidData uidData;

    public Ekyc(UidData uidData) {
        this.uidData = uidData;
    }

    public Ekyc() {
    }

    public UidData getUidData() {
        return uidData;
    }

    /**
     * Like SignedPhoto, the input is Base64 of the XML; unknown attributes and elements (the
     * Signature among them) are ignored.
     */
    public static Ekyc eKycFromXML(String xmlString) throws IOException {
        byte[] result = Base64.decode(xmlString, Base64.NO_WRAP);
        String eKycXml = new String(result, StandardCharsets.UTF_8);
        ObjectMapper objectMapper = new XmlMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return objectMapper.readValue(eKycXml, Ekyc.class);
    }

    public String base64UserPhoto() {
        return uidData == null ? "" : uidData.getPht();
    }

    public boolean isValid() {
        return base64UserPhoto().length() != 0;
    }
}
