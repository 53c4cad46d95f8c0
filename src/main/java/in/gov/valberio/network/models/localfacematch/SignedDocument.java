package in.gov.valberio.network.models.localfacematch;

import androidx.annotation.Keep;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

/**
 * Document1 or Document2: the docType attribute names a DocumentType, and the element text is the
 * signed document XML in Base64.
 */
@Keep
public class SignedDocument {
    @JacksonXmlProperty(isAttribute = true)
    public String docType;

    @JacksonXmlText
    public String value;

    public SignedDocument(String docType, String value) {
        this.docType = docType;
        this.value = value;
    }

    public SignedDocument() {
    }
}
