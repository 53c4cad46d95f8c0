package in.gov.valberio.network.models.localfacematch;

/**
 * Kinds of signed document a request can carry; ONLINE_INTENT_DOC is a signed capture request
 * that names a callback URL.
 */
public enum DocumentType {
    AADHAAR, PHOTO, ONLINE_INTENT_DOC
}
