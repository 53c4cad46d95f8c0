/*
 * Checks incoming requests in a fixed order and returns the ErrorInfo for the first failed check,
 * or null when every check passes. Mode 0 treats the input as a LocalFaceMatchRequest. It checks
 * the id, the document types and the callback URL, and then checks each present document's XML
 * signature through SignatureVerifier. Any other mode treats the input as capture-request XML. In
 * that mode, only the callback URL and the signature are examined.
 */
package app.facematch;

import android.util.Base64;

import kotlin.collections.ArraysKt;
import db.ErrorInfo;

import in.gov.valberio.network.models.createPid.CaptureRequest;
import in.gov.valberio.network.models.localfacematch.DocumentSlot;
import in.gov.valberio.network.models.localfacematch.DocumentType;
import in.gov.valberio.network.models.localfacematch.LocalFaceMatchRequest;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class RequestValidator implements InputValidator {
    public final int mode;
    public final SignatureVerifier verifier;

    public RequestValidator(SignatureVerifier verifier, int mode) {
        super();
        this.mode = mode;
        this.verifier = verifier;
    }

    /**
     * The mode decides the cast, so passing the wrong input type for the mode throws
     * ClassCastException instead of returning an error.
     */
    public final ErrorInfo validate(Object input) throws IOException {
        switch (mode) {
            case 0:
                return validateLocalFaceMatch((LocalFaceMatchRequest) input);
            default:
                return validateCaptureRequest((String) input);
        }
    }

    private ErrorInfo validateLocalFaceMatch(LocalFaceMatchRequest request) throws IOException {

        // The id must be non-null, because isEmpty is called on it directly, and an empty string
        // yields InvalidTxn.
        if (request.getRequestId().isEmpty()) {
            return ErrorInfo.InvalidTxn;
        }

        // A null type is not among DocumentType.values(), so a missing first type also yields
        // InvalidDocTypeDocumentOne.
        if (!ArraysKt.contains(DocumentType.values(), request.getDocumentType(DocumentSlot.ONE))) {
            return ErrorInfo.InvalidDocTypeDocumentOne;
        }

        // The second document is optional, so its type is checked only when one is present.
        if (request.getDocumentType(DocumentSlot.TWO) != null &&
                !ArraysKt.contains(DocumentType.values(), request.getDocumentType(DocumentSlot.TWO))) {
            return ErrorInfo.InvalidDocTypeDocumentTwo;
        }

        // A null or empty callback URL skips the check. Otherwise, URL rejects malformed text or
        // unknown protocols, and toURI rejects strings that are not valid URIs.
        if (request.callbackURL != null && !request.callbackURL.isEmpty()) {
            try {
                new URL(request.callbackURL).toURI();
            } catch (Exception e) {
                return ErrorInfo.InvalidCallBackURL;
            }
        }

        // Document one is always validated, and document two only when its type is set. The first
        // error found wins.
        ErrorInfo err = validateDocument(request, DocumentSlot.ONE, request.getDocumentType(DocumentSlot.ONE));
        if (err != null) return err;

        DocumentType type2 = request.getDocumentType(DocumentSlot.TWO);
        if (type2 != null) {
            err = validateDocument(request, DocumentSlot.TWO, type2);
            if (err != null) return err;
        }

        return null;
    }

    private ErrorInfo validateCaptureRequest(String xml) {
        // The signature check sits inside the callback branch, so XML with no callback URL returns
        // null without being verified.
        String callBackUrl = CaptureRequest.captureRequestFromXML(xml).getCallBackUrl();
        if (callBackUrl != null && !callBackUrl.isEmpty()) {
            try {
                new URL(callBackUrl).toURI();
            } catch (Exception e) {
                return ErrorInfo.InvalidCallBackURL;
            }
            if (!verifier.verify(xml, DocumentType.ONLINE_INTENT_DOC)) {
                return ErrorInfo.InputRequestValidationFailed;
            }
        }
        return null;
    }

    public final ErrorInfo validateDocument(
            LocalFaceMatchRequest request,
            DocumentSlot slot,
            DocumentType type
    ) throws IOException {
        // The value is read before the null-type check, so the document chosen by slot must exist
        // even when type is null.
        String doc = slot == DocumentSlot.ONE ?
                request.getDocument1().value :
                request.getDocument2().value;

        if (type == null) {
            return null;
        }

        // Only AADHAAR and PHOTO are checked. Any other type passes through to return null, and
        // the arrow cases do not fall through to each other.
        switch (type) {
            case AADHAAR -> {
                // Base64.decode throws IllegalArgumentException on bad input, which reaches the
                // caller rather than becoming an ErrorInfo.
                byte[] aadhaarBytes = Base64.decode(doc, Base64.NO_WRAP);
                String xml = new String(aadhaarBytes, StandardCharsets.UTF_8);
                // Because && short-circuits, the request's signed-document validity is consulted
                // only after the XML signature verifies.
                boolean ok = verifier.verify(xml, DocumentType.AADHAAR) &&
                        request.getSignedAadhaarDocument(slot).isValid();
                if (!ok) {
                    // The slot picks the error: for example, a failed document in slot TWO returns
                    // SignatureFailedForDocumentTwo.
                    return switch (slot) {
                        case ONE -> ErrorInfo.SignatureFailedForDocumentOne;
                        case TWO -> ErrorInfo.SignatureFailedForDocumentTwo;
                    };
                }
            }

            case PHOTO -> {
                byte[] photoBytes = Base64.decode(doc, Base64.NO_WRAP);
                String xml = new String(photoBytes, StandardCharsets.UTF_8);
                boolean ok = verifier.verify(xml, DocumentType.PHOTO) &&
                        request.getSignedPhotoDocument(slot).isValid();
                if (!ok) {
                    return switch (slot) {
                        case ONE -> ErrorInfo.SignatureFailedForDocumentOne;
                        case TWO -> ErrorInfo.SignatureFailedForDocumentTwo;
                    };
                }
            }
        }
        return null;
    }
}
