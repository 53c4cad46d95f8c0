/*
 * Groups static helpers with one instance method that maps API error codes. logCaptureEvent is the
 * only helper that writes shared state: it merges values into CaptureState.captureEventData, but
 * only when CaptureDefaults.defaultStage and AnalyticsEventFactory.statelessEnabled allow it.
 * tlsVersionForJavaName and headersOf turn strings into OkHttp types and throw on input they
 * cannot map. verifyXmlSignature and matchesOrganization each answer with a boolean: one checks a
 * signature element against a certificate, the other checks the certificate's O= subject value
 * against a list. convert needs no other call first and depends only on the ApiError's code
 * string.
 */
package app.signing;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import db.ErrorInfo;

import okhttp3.Headers;
import okhttp3.TlsVersion;

import in.gov.valberio.utility.errors.ApiError;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignature;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;
import app.network.ApiErrorConverter;

import telemetry.analytics.AnalyticsEventFactory;
import telemetry.analytics.CaptureDefaults;
import telemetry.analytics.CaptureStage;
import telemetry.analytics.CaptureState;

/**
 * Static helpers for capture analytics, TLS and header parsing, and certificate checks, plus the
 * error mapping of ApiErrorConverter.
 */
public final class CompatHelper implements ApiErrorConverter {
    public static CompatHelper instance;

    /**
     * Every constructor except the Context one ignores its arguments, and the class declares no
     * instance fields for them to fill.
     */
    public CompatHelper(int value) {
    }

    public CompatHelper() {
    }

    public CompatHelper(String text, int start, int end, int flags) {
    }

    public CompatHelper(String text, int start, int end) {
    }

    public CompatHelper(RecyclerView recyclerView) {
    }

    /**
     * The application context is read only when mode is not 1, and the result is not kept, so
     * instances carry no state either way.
     */
    public CompatHelper(Context context, int mode) {
        if (mode != 1) {
            context.getApplicationContext();
        }
    }

    /**
     * Updates the shared capture data object in place, field by field, and returns nothing.
     * Nothing is sent from here; only the stored values change.
     */
    public static void logCaptureEvent(String cameraUsed, String cameraResolution, Long clientComputeDuration, Long networkLatencyDuration, Long playIntegrityDuration, Long serverComputeDuration, Long serverConfigDuration, Long serverCreatePidDuration, Long serverTokenDuration, Long serverNonceDuration, Long totalDuration, String errorCode, String internalErrorMsg, String internalErrorCode, String errorMsg, Long fclibTotalDuration, Long livenessDuration, Long faceDetectionCount, Long blinkCount, String mlkitVersion, String livenessVersion, Float focusDistance, Float livenessScore, Double matchScore, String emblibVersion, String source, String failedState, Boolean status, String transactionId, int mask) {
        // Each local holds either its argument or null, depending on the argument's mask bit.
        String cameraUsedValue;
        String cameraResolutionValue;
        Long clientComputeValue;
        Long networkLatencyValue;
        Long playIntegrityValue;
        Long serverComputeValue;
        Long serverConfigValue;
        Long serverCreatePidValue;
        Long serverTokenValue;
        Long serverNonceValue;
        Long totalDurationValue;
        String errorCodeValue;
        String internalErrorMsgValue;
        String internalErrorCodeValue;
        Long fclibTotalValue;
        Long livenessDurationValue;
        Long faceDetectionValue;
        Long blinkCountValue;
        String mlkitVersionValue;
        String livenessVersionValue;
        Float focusDistanceValue;
        Float livenessScoreValue;
        Double matchScoreValue;
        String emblibVersionValue;
        String sourceValue;
        String failedStateValue;
        Boolean statusValue;
        String transactionIdValue;
        // Mask bits follow argument order: bit 0 is cameraUsed through bit 18 blinkCount, bits 20
        // to 25 are mlkitVersion to emblibVersion, and bits 27 to 30 are source to transactionId.
        // Bits 19 and 26 are not tested. For example, mask 1028 (4 + 1024) keeps the stored
        // clientCompute and total durations.
        // Nothing is recorded while the default stage is Lighting, DeviceCheck or DeviceInfo. It
        // is also skipped for Stateless when stateless events are disabled.
        if (CaptureDefaults.defaultStage == CaptureStage.Lighting || CaptureDefaults.defaultStage == CaptureStage.DeviceCheck || CaptureDefaults.defaultStage == CaptureStage.DeviceInfo || (CaptureDefaults.defaultStage == CaptureStage.Stateless && !AnalyticsEventFactory.statelessEnabled)) {
            // Returning here skips both the masking and every write, so the stored event stays
            // exactly as it was.
            return;
        }
        // a set bit in mask drops the matching argument so the stored value is kept
        if ((mask & 1) != 0) {
            cameraUsedValue = null;
        } else {
            cameraUsedValue = cameraUsed;
        }
        if ((mask & 2) != 0) {
            cameraResolutionValue = null;
        } else {
            cameraResolutionValue = cameraResolution;
        }
        if ((mask & 4) != 0) {
            clientComputeValue = null;
        } else {
            clientComputeValue = clientComputeDuration;
        }
        if ((mask & 8) != 0) {
            networkLatencyValue = null;
        } else {
            networkLatencyValue = networkLatencyDuration;
        }
        if ((mask & 16) != 0) {
            playIntegrityValue = null;
        } else {
            playIntegrityValue = playIntegrityDuration;
        }
        if ((mask & 32) != 0) {
            serverComputeValue = null;
        } else {
            serverComputeValue = serverComputeDuration;
        }
        if ((mask & 64) != 0) {
            serverConfigValue = null;
        } else {
            serverConfigValue = serverConfigDuration;
        }
        if ((mask & 128) != 0) {
            serverCreatePidValue = null;
        } else {
            serverCreatePidValue = serverCreatePidDuration;
        }
        if ((mask & 256) != 0) {
            serverTokenValue = null;
        } else {
            serverTokenValue = serverTokenDuration;
        }
        if ((mask & 512) != 0) {
            serverNonceValue = null;
        } else {
            serverNonceValue = serverNonceDuration;
        }
        if ((mask & 1024) != 0) {
            totalDurationValue = null;
        } else {
            totalDurationValue = totalDuration;
        }
        if ((mask & 2048) != 0) {
            errorCodeValue = null;
        } else {
            errorCodeValue = errorCode;
        }
        if ((mask & 4096) != 0) {
            internalErrorMsgValue = null;
        } else {
            internalErrorMsgValue = internalErrorMsg;
        }
        if ((mask & 8192) != 0) {
            internalErrorCodeValue = null;
        } else {
            internalErrorCodeValue = internalErrorCode;
        }
        // Bit 14 (16384) follows the same rule, written as a conditional expression.
        String errorMsgValue = (mask & 16384) != 0 ? null : errorMsg;
        if ((mask & 32768) != 0) {
            fclibTotalValue = null;
        } else {
            fclibTotalValue = fclibTotalDuration;
        }
        if ((65536 & mask) != 0) {
            livenessDurationValue = null;
        } else {
            livenessDurationValue = livenessDuration;
        }
        if ((131072 & mask) != 0) {
            faceDetectionValue = null;
        } else {
            faceDetectionValue = faceDetectionCount;
        }
        if ((262144 & mask) != 0) {
            blinkCountValue = null;
        } else {
            blinkCountValue = blinkCount;
        }
        if ((1048576 & mask) != 0) {
            mlkitVersionValue = null;
        } else {
            mlkitVersionValue = mlkitVersion;
        }
        if ((2097152 & mask) != 0) {
            livenessVersionValue = null;
        } else {
            livenessVersionValue = livenessVersion;
        }
        if ((4194304 & mask) != 0) {
            focusDistanceValue = null;
        } else {
            focusDistanceValue = focusDistance;
        }
        if ((8388608 & mask) != 0) {
            livenessScoreValue = null;
        } else {
            livenessScoreValue = livenessScore;
        }
        if ((16777216 & mask) != 0) {
            matchScoreValue = null;
        } else {
            matchScoreValue = matchScore;
        }
        if ((33554432 & mask) != 0) {
            emblibVersionValue = null;
        } else {
            emblibVersionValue = emblibVersion;
        }
        if ((134217728 & mask) != 0) {
            sourceValue = null;
        } else {
            sourceValue = source;
        }
        if ((mask & 268435456) != 0) {
            failedStateValue = null;
        } else {
            failedStateValue = failedState;
        }
        if ((mask & 536870912) != 0) {
            statusValue = null;
        } else {
            statusValue = status;
        }
        // Bit 30 (1073741824) is the highest bit tested, so setting bit 31, the sign bit, has no
        // effect.
        if ((mask & 1073741824) != 0) {
            transactionIdValue = null;
        } else {
            transactionIdValue = transactionId;
        }
        // A null local writes back the current stored value, whether it came from a set mask bit
        // or a null argument. So this method can never clear a field to null. For example, mask 0
        // with errorCode null leaves the stored error code unchanged, while errorCode "E1"
        // replaces it.
        CaptureState.captureEventData.getData().setCamera_used(cameraUsedValue == null ? CaptureState.captureEventData.getData().getCamera_used() : cameraUsedValue);
        CaptureState.captureEventData.getData().setCamera_resolution(cameraResolutionValue == null ? CaptureState.captureEventData.getData().getCamera_resolution() : cameraResolutionValue);
        CaptureState.captureEventData.getData().setDuration_clientCompute(clientComputeValue == null ? CaptureState.captureEventData.getData().getDuration_clientCompute() : clientComputeValue);
        CaptureState.captureEventData.getData().setDuration_networkLatency(networkLatencyValue == null ? CaptureState.captureEventData.getData().getDuration_networkLatency() : networkLatencyValue);
        CaptureState.captureEventData.getData().setDuration_playIntegrity(playIntegrityValue == null ? CaptureState.captureEventData.getData().getDuration_playIntegrity() : playIntegrityValue);
        CaptureState.captureEventData.getData().setDuration_serverComputeTime(serverComputeValue == null ? CaptureState.captureEventData.getData().getDuration_serverComputeTime() : serverComputeValue);
        CaptureState.captureEventData.getData().setDuration_serverTimeConfig(serverConfigValue == null ? CaptureState.captureEventData.getData().getDuration_serverTimeConfig() : serverConfigValue);
        CaptureState.captureEventData.getData().setDuration_serverTimeCreatePID(serverCreatePidValue == null ? CaptureState.captureEventData.getData().getDuration_serverTimeCreatePID() : serverCreatePidValue);
        CaptureState.captureEventData.getData().setDuration_serverTimeToken(serverTokenValue == null ? CaptureState.captureEventData.getData().getDuration_serverTimeToken() : serverTokenValue);
        CaptureState.captureEventData.getData().setDuration_serverTimeNonce(serverNonceValue == null ? CaptureState.captureEventData.getData().getDuration_serverTimeNonce() : serverNonceValue);
        CaptureState.captureEventData.getData().setDuration_total(totalDurationValue == null ? CaptureState.captureEventData.getData().getDuration_total() : totalDurationValue);
        CaptureState.captureEventData.getData().setError_code(errorCodeValue == null ? CaptureState.captureEventData.getData().getError_code() : errorCodeValue);
        CaptureState.captureEventData.getData().setError_internalErrorCode(internalErrorCodeValue == null ? CaptureState.captureEventData.getData().getError_internalErrorCode() : internalErrorCodeValue);
        CaptureState.captureEventData.getData().setError_internalErrorMsg(internalErrorMsgValue == null ? CaptureState.captureEventData.getData().getError_internalErrorMsg() : internalErrorMsgValue);
        CaptureState.captureEventData.getData().setError_msg(errorMsgValue == null ? CaptureState.captureEventData.getData().getError_msg() : errorMsgValue);
        CaptureState.captureEventData.getData().setFclib_duration_total(fclibTotalValue == null ? CaptureState.captureEventData.getData().getFclib_duration_total() : fclibTotalValue);
        CaptureState.captureEventData.getData().setFclib_duration_liveness(livenessDurationValue == null ? CaptureState.captureEventData.getData().getFclib_duration_liveness() : livenessDurationValue);
        CaptureState.captureEventData.getData().setFclib_count_facedet(faceDetectionValue == null ? CaptureState.captureEventData.getData().getFclib_count_facedet() : faceDetectionValue);
        CaptureState.captureEventData.getData().setFclib_count_blink(blinkCountValue == null ? CaptureState.captureEventData.getData().getFclib_count_blink() : blinkCountValue);
        // Fclib_ver has no matching argument and is set to its own current value, so it never
        // changes here. The same holds for Emblib_mode below.
        CaptureState.captureEventData.getData().setFclib_ver(CaptureState.captureEventData.getData().getFclib_ver());
        CaptureState.captureEventData.getData().setFclib_ver_mlkit(mlkitVersionValue == null ? CaptureState.captureEventData.getData().getFclib_ver_mlkit() : mlkitVersionValue);
        CaptureState.captureEventData.getData().setFclib_ver_liveness(livenessVersionValue == null ? CaptureState.captureEventData.getData().getFclib_ver_liveness() : livenessVersionValue);
        CaptureState.captureEventData.getData().setFclib_focus_distance(focusDistanceValue == null ? CaptureState.captureEventData.getData().getFclib_focus_distance() : focusDistanceValue);
        CaptureState.captureEventData.getData().setFclib_liveness_score(livenessScoreValue == null ? CaptureState.captureEventData.getData().getFclib_liveness_score() : livenessScoreValue);
        CaptureState.captureEventData.getData().setEmblib_match_score(matchScoreValue == null ? CaptureState.captureEventData.getData().getEmblib_match_score() : matchScoreValue);
        CaptureState.captureEventData.getData().setEmblib_ver(emblibVersionValue == null ? CaptureState.captureEventData.getData().getEmblib_ver() : emblibVersionValue);
        CaptureState.captureEventData.getData().setEmblib_mode(CaptureState.captureEventData.getData().getEmblib_mode());
        CaptureState.captureEventData.getData().setSource(sourceValue == null ? CaptureState.captureEventData.getData().getSource() : sourceValue);
        CaptureState.captureEventData.getData().setFailed_state(failedStateValue == null ? CaptureState.captureEventData.getData().getFailed_state() : failedStateValue);
        CaptureState.captureEventData.getData().setStatus(statusValue == null ? CaptureState.captureEventData.getData().getStatus() : statusValue);
        CaptureState.captureEventData.getData().setTransaction_id(transactionIdValue == null ? CaptureState.captureEventData.getData().getTransaction_id() : transactionIdValue);
    }

    /**
     * Maps a Java protocol name to OkHttp's TlsVersion. Matching is exact and case-sensitive:
     * "TLSv1.2" gives TLS_1_2, while "tlsv1.2" throws IllegalArgumentException. A null name is
     * rejected by the parameter check before hashing.
     */
    public static TlsVersion tlsVersionForJavaName(String javaName) {
        Intrinsics.checkNotNullParameter(javaName, "javaName");
        // The string hash only picks a branch, and each branch still confirms its name with
        // equals. A name that merely shares a hash therefore falls out of the switch, reaches the
        // TLSv1 test and then the exception.
        int hashCode = javaName.hashCode();
        if (hashCode != 79201641) {
            switch (hashCode) {
                case -503070503:
                    if (javaName.equals("TLSv1.1")) {
                        return TlsVersion.TLS_1_1;
                    }
                    break;
                case -503070502:
                    if (javaName.equals("TLSv1.2")) {
                        return TlsVersion.TLS_1_2;
                    }
                    break;
                case -503070501:
                    if (javaName.equals("TLSv1.3")) {
                        return TlsVersion.TLS_1_3;
                    }
                    break;
            }
        } else if (javaName.equals("SSLv3")) {
            return TlsVersion.SSL_3_0;
        }
        // TLSv1 has no hash case, so it is tested here after any branch that did not return.
        // "TLSv1" matches here, while "TLSv1.4" fails this test too and throws.
        if (javaName.equals("TLSv1")) {
            return TlsVersion.TLS_1_0;
        }
        throw new IllegalArgumentException("Unexpected TLS version: ".concat(javaName));
    }

    /**
     * Builds OkHttp Headers from alternating names and values, trimming every entry. For example,
     * ("Accept", " text/plain ") becomes the single header Accept: text/plain.
     */
    public static Headers headersOf(String... inputNamesAndValues) {
        // Trimming happens in a copy, so the caller's array is left unchanged.
        String[] copy = Arrays.copyOf(inputNamesAndValues, inputNamesAndValues.length);
        Intrinsics.checkNotNullParameter(copy, "inputNamesAndValues");
        // An odd count, such as three entries, leaves a name without a value and is rejected
        // before any trimming. Zero entries passes this check.
        if (copy.length % 2 != 0) {
            throw new IllegalArgumentException("Expected alternating header names and values");
        }
        String[] namesAndValues = Arrays.copyOf(copy, copy.length);
        int length = namesAndValues.length;
        for (int i = 0; i < length; i++) {
            // A null at any position, whether name or value, throws here before Headers.of is
            // reached.
            if (namesAndValues[i] == null) {
                throw new IllegalArgumentException("Headers cannot be null");
            }
            namesAndValues[i] = copy[i].trim();
        }
        int last = kotlin.internal.ProgressionUtilKt.getProgressionLastElement(0, namesAndValues.length - 1, 2);
        if (last >= 0) {
            int index = 0;
            while (true) {
                String name = namesAndValues[index];
                String value = namesAndValues[index + 1];
                if (index == last) {
                    break;
                }
                index += 2;
            }
        }
        return Headers.of(namesAndValues);
    }

    /**
     * Checks a signature element against the given certificate and reports any library failure as
     * false rather than throwing it.
     */
    public static boolean verifyXmlSignature(Node node, X509Certificate certificate) {
        try {
            // node must be the signature Element itself. Only XMLSecurityException is caught, so
            // passing another node type lets the cast's ClassCastException reach the caller.
            return new XMLSignature((Element) node, null).checkSignatureValue(certificate);
        } catch (XMLSecurityException e) {
            // Parse and verification failures both land here, so the caller sees the same false as
            // for a signature that does not match.
            Intrinsics.checkNotNullParameter("Failed!" + e, "msg");
            return false;
        }
    }

    /**
     * Returns true only when the subject's O= value, trimmed, exactly equals a trimmed entry of
     * organizations, including case.
     */
    public static boolean matchesOrganization(X509Certificate certificate, List organizations) {
        String organization = null;
        String subject = certificate.getSubjectX500Principal().toString();
        Intrinsics.checkNotNullExpressionValue(subject, "toString(...)");
        // Splits on every comma. For example, subject "CN=Test, O=Test Org, C=IN" gives "CN=Test",
        // " O=Test Org" and " C=IN".
        Iterator parts = StringsKt.split(subject, new String[]{","}, false, 0).iterator();
        while (true) {
            if (!parts.hasNext()) {
                break;
            }
            String part = (String) parts.next();
            // The first part containing O= is used and any later ones are ignored. The text
            // between its first and second = is taken, so " O=Test Org" yields "Test Org".
            if (StringsKt.trim(part).toString().contains("O=")) {
                organization = StringsKt.trim(StringsKt.split(part, new String[]{"="}, false, 0).get(1)).toString();
                break;
            }
        }
        // A null list returns false. So does a subject with no O= part, because organization stays
        // null and never equals a trimmed string.
        if (organizations != null) {
            Iterator allowed = organizations.iterator();
            while (allowed.hasNext()) {
                // Each entry is cast to CharSequence and trimmed before the null-tolerant
                // comparison.
                if (Intrinsics.areEqual(StringsKt.trim((CharSequence) allowed.next()).toString(), organization)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public ErrorInfo convert(ApiError apiError) {
        Intrinsics.checkNotNullParameter(apiError, "apiError");
        // A string switch calls hashCode on the code, so a null code throws NullPointerException
        // instead of reaching default.
        switch (apiError.getCode()) {
            case "422-601":
                return ErrorInfo.InvalidAppId;
            case "400-999":
                return ErrorInfo.BadSyntax;
            case "400-601":
                return ErrorInfo.MissingAppId;
            case "500-104":
                return ErrorInfo.FailedCacheStore;
            case "400-600":
                return ErrorInfo.MissingHeader;
            case "403-600":
                return ErrorInfo.AuthTokenExpired;
            case "403-999":
                return ErrorInfo.InternalError403;
            case "403-602":
                return ErrorInfo.AuthFailed;
            case "400-603":
                return ErrorInfo.MissingDeviceId;
            case "422-999":
                return ErrorInfo.BadSchematicError;
            case "500-999":
                return ErrorInfo.InternalError500;
            case "422-604":
                return ErrorInfo.DeviceSDKNotSupported;
            default:
                return ErrorInfo.UnmappedError;
        }
    }
}
