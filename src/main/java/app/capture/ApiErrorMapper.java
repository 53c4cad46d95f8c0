/*
 * Turns the string code of an ApiError, shaped as a status and a detail such as "422-616", into
 * one ErrorInfo value for the rest of the app, as the ApiErrorConverter given to the network
 * layer. convert keeps no state and decides only from the code, so one instance can serve any
 * number of calls. It switches on the code's String.hashCode and then confirms the exact string
 * with equals, so a different string that shares a listed hash still ends in ErrorNotMapped.
 * Several server codes share one ErrorInfo, so the result cannot be turned back into the code it
 * came from.
 */
package app.capture;

import db.ErrorInfo;

import app.network.ApiErrorConverter;

import in.gov.valberio.utility.errors.ApiError;

// Maps the error code returned by the server to an error of the app.
public final class ApiErrorMapper implements ApiErrorConverter {
    /**
     * Unlisted codes, and codes whose hash matches a label but whose string differs, return
     * ErrorInfo.ErrorNotMapped rather than throwing.
     */
    @Override // app.network.ApiErrorConverter
    public final ErrorInfo convert(ApiError apiError) {
        apiError.getMessage();
        // A null code makes the hashCode call below throw NullPointerException, so the
        // ErrorNotMapped fallback covers only non-null codes.
        String code = apiError.getCode();
        // Each case label is the hashCode of one listed code, and the equals check inside that
        // case decides the match, because unrelated strings can hash alike. The order of the cases
        // has no effect, since the labels are distinct ints and the switch jumps straight to the
        // matching one.
        switch (code.hashCode()) {
            // Worked example: "400-100" hashes to 325468632, passes equals and yields
            // InvalidXMLInput. Any other string with that hash returns ErrorNotMapped from this
            // same case.
            case 325468632:
                if (!code.equals("400-100")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidXMLInput;
            // Raising the last character by one raises the hash by one, so "400-101" sits at
            // 325468632 + 1 = 325468633. An added "400-102" would need the label 325468634.
            case 325468633:
                if (!code.equals("400-101")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidTxnId;
            // A step in the second-to-last character adds 31: "400-110" is 325468632 + 31 =
            // 325468663, and "400-120" below adds another 31 to reach 325468694.
            case 325468663:
                if (!code.equals("400-110")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidFTypeValue;
            case 325468694:
                if (!code.equals("400-120")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidFCountValue;
            case 325468725:
                if (!code.equals("400-130")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidITypeValue;
            case 325468756:
                if (!code.equals("400-140")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidICountValue;
            case 325468787:
                if (!code.equals("400-150")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidPidVerValue;
            case 325468818:
                if (!code.equals("400-160")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidTimeoutValue;
            case 325468849:
                if (!code.equals("400-170")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidPoshValue;
            // No label exists for "400-180" (325468849 + 31 = 325468880), so that code falls to
            // default and returns ErrorNotMapped.
            case 325468911:
                if (!code.equals("400-190")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidPidFormatValue;
            // A step in the third-to-last character adds 961 (31 squared): "400-200" is 325468632
            // + 961 = 325469593.
            case 325469593:
                if (!code.equals("400-200")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidDemoStructure;
            case 325469624:
                if (!code.equals("400-210")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.ProtoBufFormatNotSupported;
            // The "400-6xx" codes map mostly to values ending in Capture or starting with Missing,
            // which keeps these request-field errors apart from the 422 codes that share a detail
            // number.
            case 325473437:
                if (!code.equals("400-600")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.MissingHeaderCapture;
            case 325473438:
                if (!code.equals("400-601")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.MissingAppIDCapture;
            case 325473439:
                if (!code.equals("400-602")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.MissingAppVersionCapture;
            case 325473440:
                if (!code.equals("400-603")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.MissingDeviceIDCapture;
            // "400-610" yields InvalidPCountCapture, while "422-610" further down yields
            // InvalidPCount, a different value, so callers can tell the two statuses apart for
            // this detail.
            case 325473468:
                if (!code.equals("400-610")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidPCountCapture;
            case 325473469:
                if (!code.equals("400-611")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidPTypeCapture;
            case 325473470:
                if (!code.equals("400-612")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.MissingFaceData;
            // "400-612" through "400-619" each get their own ErrorInfo, covering face data, the
            // key, data, HMAC and liveness flag fields.
            case 325473471:
                if (!code.equals("400-613")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.RequiredFaceData;
            case 325473472:
                if (!code.equals("400-614")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.OddFaceImagedRequired;
            case 325473473:
                if (!code.equals("400-615")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidFaceImageCount;
            case 325473474:
                if (!code.equals("400-616")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.MissingSKey;
            case 325473475:
                if (!code.equals("400-617")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.MissingData;
            case 325473476:
                if (!code.equals("400-618")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.MissingHMac;
            case 325473477:
                if (!code.equals("400-619")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.MissingLivenessFlag;
            // From "400-619" to "400-620" the second-to-last digit rises by one (+31) and the last
            // falls from 9 to 0 (−9), so the hash moves by 22: 325473477 + 22 = 325473499.
            case 325473499:
                if (!code.equals("400-620")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.MissingEmbeddingFlag;
            // "400-690" is the only 69x detail listed; a code such as "400-691" has no label and
            // returns ErrorNotMapped.
            case 325473716:
                if (!code.equals("400-690")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidBioData;
            // "400-999" is matched only as that exact string; other unlisted 400 codes such as
            // "400-102" return ErrorNotMapped, not BadSyntaxCapture.
            case 325476608:
                if (!code.equals("400-999")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.BadSyntaxCapture;
            // The 403 codes listed are "403-600", "403-602" and "403-999". "403-601" hashes to
            // 328244001, which has no label, so it returns ErrorNotMapped.
            case 328244000:
                if (!code.equals("403-600")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.AuthTokenExpired;
            case 328244002:
                if (!code.equals("403-602")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.AuthFailed;
            // "403-999" gives CreatePidInterError403, a value separate from
            // CreatePidInterError500, which "500-999" returns.
            case 328247171:
                if (!code.equals("403-999")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.CreatePidInterError403;
            // Many 422 codes repeat a 400 detail number with the same ErrorInfo: "422-110" and
            // "400-110" both give InvalidFTypeValue, so callers see no difference between the two
            // statuses for these codes.
            case 384573976:
                if (!code.equals("422-100")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidPidOption;
            // Same result as "400-101": both statuses give InvalidTxnId.
            case 384573977:
                if (!code.equals("422-101")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidTxnId;
            // "422-102" has no 400 counterpart in this switch; "400-102" returns ErrorNotMapped.
            case 384573978:
                if (!code.equals("422-102")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.OldCreatePidRequest;
            case 384574007:
                if (!code.equals("422-110")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidFTypeValue;
            case 384574038:
                if (!code.equals("422-120")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidFCountValue;
            case 384574069:
                if (!code.equals("422-130")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidITypeValue;
            case 384574100:
                if (!code.equals("422-140")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidICountValue;
            case 384574131:
                if (!code.equals("422-150")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidPidVerValue;
            case 384574162:
                if (!code.equals("422-160")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidTimeoutValue;
            case 384574193:
                if (!code.equals("422-170")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidPoshValue;
            case 384574255:
                if (!code.equals("422-190")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidPidFormatValue;
            case 384574937:
                if (!code.equals("422-200")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidDemoStructure;
            case 384574968:
                if (!code.equals("422-210")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.ProtoBufFormatNotSupported;
            // "422-600" gives AuthTokenInvalid, while "403-600" gives AuthTokenExpired.
            case 384578781:
                if (!code.equals("422-600")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.AuthTokenInvalid;
            // "422-601" would hash to 384578782, which has no label, so it returns ErrorNotMapped.
            case 384578783:
                if (!code.equals("422-602")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.UnsupportedAPPIdVersion;
            // "422-603" yields MissingDeviceIDCapture422, kept apart from the
            // MissingDeviceIDCapture that "400-603" returns.
            case 384578784:
                if (!code.equals("422-603")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.MissingDeviceIDCapture422;
            case 384578785:
                if (!code.equals("422-604")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.DeviceSDKNotSupported;
            case 384578786:
                if (!code.equals("422-605")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.EnvMisMatch;
            // "422-610" and "422-611" give InvalidPCount and InvalidPType, not the Capture values
            // that "400-610" and "400-611" give.
            case 384578812:
                if (!code.equals("422-610")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidPCount;
            case 384578813:
                if (!code.equals("422-611")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidPType;
            // "422-612" through "422-617" each map to their own ErrorInfo for key, attribute, face
            // data encryption, HMAC and data type.
            case 384578814:
                if (!code.equals("422-612")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidEncryptionKey;
            case 384578815:
                if (!code.equals("422-613")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidCiAttribute;
            case 384578816:
                if (!code.equals("422-614")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidFaceDataEncryption;
            case 384578817:
                if (!code.equals("422-615")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidHMACEncryption;
            case 384578818:
                if (!code.equals("422-616")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.FailedHMAC;
            case 384578819:
                if (!code.equals("422-617")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidDataType;
            case 384578843:
                if (!code.equals("422-620")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.FailedFaceImageDecoding;
            case 384578844:
                if (!code.equals("422-621")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.FailedFaceImageEmbedding;
            case 384578845:
                if (!code.equals("422-622")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidCombination;
            case 384578846:
                if (!code.equals("422-623")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.InvalidDeviceForLiveness;
            // "422-630" and "422-631" separate a PID decryption failure from a PID verification
            // failure.
            case 384578874:
                if (!code.equals("422-630")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.FailedPidDecryption;
            case 384578875:
                if (!code.equals("422-631")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.FailedPidVerification;
            // "422-640" and "422-641" give CaptureFailedLivnessAbove500 and SkippedFaceLiveness,
            // two distinct values.
            case 384578905:
                if (!code.equals("422-640")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.CaptureFailedLivnessAbove500;
            case 384578906:
                if (!code.equals("422-641")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.SkippedFaceLiveness;
            // "422-999" yields SchematicErrorCapture; other unlisted 422 codes return
            // ErrorNotMapped.
            case 384581952:
                if (!code.equals("422-999")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.SchematicErrorCapture;
            // "500-999" comes before "500-101" in the source, which changes nothing, because each
            // label is a distinct int.
            case 1212980289:
                if (!code.equals("500-999")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.CreatePidInterError500;
            case 1212972314:
                if (!code.equals("500-101")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.FailedBioSign;
            case 1212972315:
                if (!code.equals("500-102")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.FailedEncryptPidData;
            // "500-103", "500-104" and "500-105" all give TxnMarkedPIDPending, so a caller cannot
            // tell these three server codes apart.
            case 1212972316:
                if (!code.equals("500-103")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.TxnMarkedPIDPending;
            case 1212972317:
                if (!code.equals("500-104")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.TxnMarkedPIDPending;
            case 1212972318:
                if (!code.equals("500-105")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.TxnMarkedPIDPending;
            // "500-106" and "500-107" give MatchFaceFailure and FaceDecryptionFailure, the last
            // two 500 codes listed.
            case 1212972319:
                if (!code.equals("500-106")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.MatchFaceFailure;
            case 1212972320:
                if (!code.equals("500-107")) {
                    return ErrorInfo.ErrorNotMapped;
                }
                return ErrorInfo.FaceDecryptionFailure;
            // A code whose hash matches no label returns ErrorNotMapped here, for example
            // "500-100" or any status not listed at all.
            default:
                return ErrorInfo.ErrorNotMapped;
        }
    }
}
