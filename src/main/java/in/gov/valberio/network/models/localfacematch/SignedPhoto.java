/*
 * Represents a signed photo document whose attributes carry a reference number, a timestamp and
 * the photo text in Pht. signedPhotoFromXML turns a base64 value into an instance. The
 * VerifiableDocument methods expose that photo and report whether one is present.
 */
package in.gov.valberio.network.models.localfacematch;

import android.util.Base64;

import androidx.annotation.Keep;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

@JacksonXmlRootElement(localName = "SignedPhoto")
@Keep
public class SignedPhoto implements VerifiableDocument {
    @JacksonXmlProperty(isAttribute = true)
    private String referenceNo;

    @JacksonXmlProperty(isAttribute = true)
    private String dateTime;

    @JacksonXmlProperty(isAttribute = true)
    private String Pht;

    public SignedPhoto(String referenceNo, String dateTime, String pht) {
        this.referenceNo = referenceNo;
        Pht = pht;
        this.dateTime = dateTime;
    }

    /**
     * Every field starts as an empty string, so a parsed document that lacks an attribute keeps ""
     * rather than null, and a missing Pht makes isValid report false.
     */
    public SignedPhoto() {
        this.referenceNo = "";
        this.dateTime = "";
        this.Pht = "";
    }

    /**
     * Check for presence of a photo
     *
     * @return true if the photo is not empty.
     */
    public boolean isValid() {
        if(0 != getPht().length()) {
            return true;
        }
        return false;
    }

    public static SignedPhoto signedPhotoFromXML(String xmlString) throws IOException {
        // The value is base64 of UTF-8 XML text; it is decoded to bytes, turned into a string,
        // then parsed with unknown properties ignored.
        byte[] result = Base64.decode(xmlString, Base64.NO_WRAP);
        String signedPhotoXml = new String(result, StandardCharsets.UTF_8);
        ObjectMapper objectMapper = new XmlMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return objectMapper.readValue(signedPhotoXml, SignedPhoto.class);
    }

    public String getPht() {
        return Pht;
    }

    public String base64UserPhoto () {
        return getPht();
    }

    public DocumentType type () {
        return DocumentType.PHOTO;
    }
}
