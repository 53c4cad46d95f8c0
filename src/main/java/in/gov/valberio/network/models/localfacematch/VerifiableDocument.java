/*
 * Lets callers read a document's base64 photo and ask whether it's valid.
 */
package in.gov.valberio.network.models.localfacematch;

public interface VerifiableDocument {
    public String base64UserPhoto();
    public boolean isValid();
}
