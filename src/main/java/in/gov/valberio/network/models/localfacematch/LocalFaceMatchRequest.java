/*
 * Maps a localFaceMatchRequest XML element to an object and back. Attributes carry the request
 * settings, and two child elements, Document1 and Document2, each hold a docType and a value.
 * Callers name a slot, and getInternalDocumentType screens that slot's docType. The typed getters
 * then parse the slot's value only when the docType names the matching document kind, and
 * otherwise return null.
 */
package in.gov.valberio.network.models.localfacematch;

import androidx.annotation.Keep;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.IOException;
import java.util.Objects;

@JacksonXmlRootElement(localName = "localFaceMatchRequest")
@Keep
public class LocalFaceMatchRequest {
    @JacksonXmlProperty(isAttribute = true)
    private String requestId;
    @JacksonXmlProperty(isAttribute = true)
    public String language;
    @JacksonXmlProperty(isAttribute = true)
    public String callbackURL;
    @JacksonXmlProperty(isAttribute = true)
    public Boolean encryptResponse;
    @JacksonXmlProperty(isAttribute = true)
    public String enableAutoCapture;

    @JacksonXmlProperty(localName = "Document1")
    private SignedDocument Document1;

    @JacksonXmlProperty(localName = "Document2")
    private SignedDocument Document2;

    /**
     * A request with no requestId attribute gives an empty string, never null.
     */
    public String getRequestId () {
        return requestId == null ? "" : requestId;
    }

    public SignedDocument getDocument1 () {
        return Document1;
    }

    public SignedDocument getDocument2 () {
        return Document2;
    }

    /**
     * The docType must match a DocumentType constant name exactly, so "PHOTO" gives PHOTO while an
     * unknown name makes valueOf throw IllegalArgumentException; an absent or empty docType gives
     * null.
     */
    public DocumentType getDocumentType (DocumentSlot slot) {
        String dType = getInternalDocumentType(slot);
        return (dType == null) ? null : DocumentType.valueOf(dType);
    }

    /**
     * Returns null unless the slot's docType equals AADHAAR's name; a matching slot's value goes
     * to Ekyc.eKycFromXML, and its IOException passes to the caller.
     */
    public VerifiableDocument getSignedAadhaarDocument (DocumentSlot slot) throws IOException {
        String dType = getInternalDocumentType(slot);
        if (Objects.equals(dType, DocumentType.AADHAAR.name())) {
            if (slot == DocumentSlot.ONE) {
                return Ekyc.eKycFromXML(getDocument1().value);
            } else if (slot == DocumentSlot.TWO) {
                return Ekyc.eKycFromXML(getDocument2().value);
            }
        }
        return null;
    }


    /**
     * Works like the Aadhaar getter, but the slot's value must be base64 text, which
     * SignedPhoto.signedPhotoFromXML decodes before parsing.
     */
    public VerifiableDocument getSignedPhotoDocument (DocumentSlot slot) throws IOException {
        String dType = getInternalDocumentType(slot);
        if (Objects.equals(dType, DocumentType.PHOTO.name())) {
            if (slot == DocumentSlot.ONE) {
                return SignedPhoto.signedPhotoFromXML(getDocument1().value);
            } else if (slot == DocumentSlot.TWO) {
                return SignedPhoto.signedPhotoFromXML(getDocument2().value);
            }
        }
        return null;
    }

    /**
     * An empty docType counts as missing, so callers only see null or a non-empty name. A missing
     * document gives null for its slot.
     */
    private String getInternalDocumentType (DocumentSlot slot) {
        String dType = null;
        switch (slot) {
            case ONE:
                dType = (getDocument1() == null || getDocument1().docType == null
                        || getDocument1().docType.isEmpty()) ? null : getDocument1().docType;
                break;
            // Slot TWO is the last case, so it needs no break.
            case TWO:
                dType = (getDocument2() == null || getDocument2().docType == null
                        || getDocument2().docType.isEmpty()) ? null : getDocument2().docType;
        }
        return dType;
    }

    public String toXml() throws JsonProcessingException {
        return new XmlMapper().writeValueAsString(this);
    }

    public static LocalFaceMatchRequest localFaceMatchReqFromXML(String localFaceMatchReq) throws IOException {
        ObjectMapper objectMapper = new XmlMapper();
        // Unknown attributes or elements are skipped rather than failing the parse, so only the
        // mapped fields are read.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return objectMapper.readValue(localFaceMatchReq, LocalFaceMatchRequest.class);
    }
}
