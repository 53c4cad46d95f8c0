package app.capture;

import app.errors.AuthError;
import app.errors.CaptureError;
import app.errors.ErrorCode;

import app.network.ApiErrorConverter;

import in.gov.valberio.utility.errors.ApiError;

// Maps the error code returned by the server to an error of the app.
public final class ApiErrorMapper implements ApiErrorConverter {
    /**
     * Unlisted codes, and codes whose hash matches a label but whose string differs, return
     * CaptureError.ErrorNotMapped rather than throwing.
     */
    @Override // app.network.ApiErrorConverter
    public final ErrorCode mapApiError(ApiError apiError) {
        apiError.getErrorInfo();
        // A null code throws NullPointerException at hashCode below. A padded string such as
        // "400-100 " matches no case.
        String code = apiError.getCode();
        // Each label is String.hashCode of the code compared in its branch. The equals check is
        // needed because different strings can share a hash, and a mismatch returns ErrorNotMapped
        // rather than trying another case.
        switch (code.hashCode()) {
            // Labels follow Java's string hash arithmetic. Raising the last digit by 1 adds 1
            // (400-101 is 325468633), the tens digit adds 31 (400-110 is 325468632 + 31 =
            // 325468663), and the hundreds digit adds 961 (400-200 is 325469593).
            case 325468632:
                // When adding a code, use the exact hashCode of the new string as its label, or
                // the code is never reached. A label already present will not compile, so two
                // strings sharing a hash must both be tested in one case.
                if (!code.equals("400-100")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidXMLInput;
            case 325468633:
                if (!code.equals("400-101")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidTxnId;
            case 325468663:
                if (!code.equals("400-110")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidFTypeValue;
            case 325468694:
                if (!code.equals("400-120")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidFCountValue;
            case 325468725:
                if (!code.equals("400-130")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidITypeValue;
            case 325468756:
                if (!code.equals("400-140")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidICountValue;
            case 325468787:
                if (!code.equals("400-150")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidPidVerValue;
            case 325468818:
                if (!code.equals("400-160")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidTimeoutValue;
            case 325468849:
                if (!code.equals("400-170")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidPoshValue;
            case 325468911:
                // There is no 180 entry under 400 or 422, so 400-180 and 422-180 return
                // ErrorNotMapped.
                if (!code.equals("400-190")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidPidFormatValue;
            case 325469593:
                if (!code.equals("400-200")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidDemoStructure;
            case 325469624:
                if (!code.equals("400-210")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.ProtoBufFormatNotSupported;
            // The 6xx suffixes map differently under 400 and 422. For example, 400-603 is
            // MissingDeviceIDCapture while 422-603 is MissingDeviceIDCapture422.
            case 325473437:
                if (!code.equals("400-600")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.MissingHeaderCapture;
            case 325473438:
                if (!code.equals("400-601")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.MissingAppIDCapture;
            case 325473439:
                if (!code.equals("400-602")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.MissingAppVersionCapture;
            case 325473440:
                if (!code.equals("400-603")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.MissingDeviceIDCapture;
            case 325473468:
                if (!code.equals("400-610")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidPCountCapture;
            case 325473469:
                if (!code.equals("400-611")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidPTypeCapture;
            case 325473470:
                if (!code.equals("400-612")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.MissingFaceData;
            case 325473471:
                if (!code.equals("400-613")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.RequiredFaceData;
            case 325473472:
                if (!code.equals("400-614")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.OddFaceImagedRequired;
            case 325473473:
                if (!code.equals("400-615")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidFaceImageCount;
            case 325473474:
                if (!code.equals("400-616")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.MissingSKey;
            case 325473475:
                if (!code.equals("400-617")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.MissingData;
            case 325473476:
                if (!code.equals("400-618")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.MissingHMac;
            case 325473477:
                if (!code.equals("400-619")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.MissingLivenessFlag;
            // From 400-619 to 400-620 the label rises by 22: the tens digit adds 31 while the last
            // digit falls by 9.
            case 325473499:
                if (!code.equals("400-620")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.MissingEmbeddingFlag;
            case 325473716:
                if (!code.equals("400-690")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidBioData;
            case 325476608:
                if (!code.equals("400-999")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.BadSyntaxCapture;
            // Only 403-600, 403-602 and 422-600 return AuthError; every other result is a
            // CaptureError. 403-601 is not listed and returns ErrorNotMapped.
            case 328244000:
                if (!code.equals("403-600")) {
                    return CaptureError.ErrorNotMapped;
                }
                return AuthError.AuthTokenExpired;
            case 328244002:
                if (!code.equals("403-602")) {
                    return CaptureError.ErrorNotMapped;
                }
                return AuthError.AuthFailed;
            // Each status has its own 999 entry, but only the exact 999 suffix matches. Another
            // unlisted suffix such as 403-700 returns ErrorNotMapped.
            case 328247171:
                if (!code.equals("403-999")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.CreatePidInterError403;
            // Suffixes 110 to 210 map to the same errors under 400 and 422, but 100 differs:
            // 400-100 is InvalidXMLInput, while 422-100 is InvalidPidOption.
            case 384573976:
                if (!code.equals("422-100")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidPidOption;
            // Moving from status 400 to 422 shifts each label by a constant: 384573977 - 325468633
            // = 59105344, the same as for the 100 and 110 suffixes.
            case 384573977:
                if (!code.equals("422-101")) {
                    return CaptureError.ErrorNotMapped;
                }
                // Same result as 400-101, so callers cannot tell the two statuses apart after
                // mapping.
                return CaptureError.InvalidTxnId;
            case 384573978:
                if (!code.equals("422-102")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.OldCreatePidRequest;
            case 384574007:
                if (!code.equals("422-110")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidFTypeValue;
            case 384574038:
                if (!code.equals("422-120")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidFCountValue;
            case 384574069:
                if (!code.equals("422-130")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidITypeValue;
            case 384574100:
                if (!code.equals("422-140")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidICountValue;
            case 384574131:
                if (!code.equals("422-150")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidPidVerValue;
            case 384574162:
                if (!code.equals("422-160")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidTimeoutValue;
            case 384574193:
                if (!code.equals("422-170")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidPoshValue;
            case 384574255:
                if (!code.equals("422-190")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidPidFormatValue;
            case 384574937:
                if (!code.equals("422-200")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidDemoStructure;
            case 384574968:
                if (!code.equals("422-210")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.ProtoBufFormatNotSupported;
            // Same suffix as 403-600 but a different AuthError: AuthTokenInvalid here,
            // AuthTokenExpired there.
            case 384578781:
                if (!code.equals("422-600")) {
                    return CaptureError.ErrorNotMapped;
                }
                return AuthError.AuthTokenInvalid;
            case 384578783:
                if (!code.equals("422-602")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.UnsupportedAPPIdVersion;
            case 384578784:
                if (!code.equals("422-603")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.MissingDeviceIDCapture422;
            case 384578785:
                if (!code.equals("422-604")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.DeviceSDKNotSupported;
            case 384578786:
                if (!code.equals("422-605")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.EnvMisMatch;
            case 384578812:
                if (!code.equals("422-610")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidPCount;
            case 384578813:
                if (!code.equals("422-611")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidPType;
            case 384578814:
                if (!code.equals("422-612")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidEncryptionKey;
            case 384578815:
                if (!code.equals("422-613")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidCiAttribute;
            case 384578816:
                if (!code.equals("422-614")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidFaceDataEncryption;
            case 384578817:
                if (!code.equals("422-615")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidHMACEncryption;
            case 384578818:
                if (!code.equals("422-616")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.FailedHMAC;
            case 384578819:
                if (!code.equals("422-617")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidDataType;
            case 384578843:
                if (!code.equals("422-620")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.FailedFaceImageDecoding;
            case 384578844:
                if (!code.equals("422-621")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.FailedFaceImageEmbedding;
            case 384578845:
                if (!code.equals("422-622")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidCombination;
            case 384578846:
                if (!code.equals("422-623")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.InvalidDeviceForLiveness;
            case 384578874:
                if (!code.equals("422-630")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.FailedPidDecryption;
            case 384578875:
                if (!code.equals("422-631")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.FailedPidVerification;
            case 384578905:
                if (!code.equals("422-640")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.CaptureFailedLivnessAbove500;
            case 384578906:
                if (!code.equals("422-641")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.SkippedFaceLiveness;
            case 384581952:
                if (!code.equals("422-999")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.SchematicErrorCapture;
            // Labels need not be in order. This case precedes 500-101, and the switch matches by
            // value, not position.
            case 1212980289:
                if (!code.equals("500-999")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.CreatePidInterError500;
            case 1212972314:
                if (!code.equals("500-101")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.FailedBioSign;
            case 1212972315:
                if (!code.equals("500-102")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.FailedEncryptPidData;
            // 500-103, 500-104 and 500-105 all return TxnMarkedPIDPending, so the three cannot be
            // told apart after mapping.
            case 1212972316:
                if (!code.equals("500-103")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.TxnMarkedPIDPending;
            case 1212972317:
                if (!code.equals("500-104")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.TxnMarkedPIDPending;
            case 1212972318:
                if (!code.equals("500-105")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.TxnMarkedPIDPending;
            case 1212972319:
                if (!code.equals("500-106")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.MatchFaceFailure;
            case 1212972320:
                if (!code.equals("500-107")) {
                    return CaptureError.ErrorNotMapped;
                }
                return CaptureError.FaceDecryptionFailure;
            // Reached when the hash matches no label. Unlisted codes whose hash does match a label
            // return ErrorNotMapped from that case instead.
            default:
                return CaptureError.ErrorNotMapped;
        }
    }
}
