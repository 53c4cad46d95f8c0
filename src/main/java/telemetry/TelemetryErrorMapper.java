package telemetry;

import app.network.ApiErrorConverter;

import db.ErrorInfo;

import in.gov.valberio.utility.errors.ApiError;

import kotlin.jvm.internal.Intrinsics;

/**
 * Maps saveTelemetry's error codes: the auth errors are retried with a new token; a request the
 * server rejects as malformed (400, 422) never succeeds, so its events are dropped.
 */
public final class TelemetryErrorMapper implements ApiErrorConverter {
    @Override
    public ErrorInfo convert(ApiError apiError) {
        Intrinsics.checkNotNullParameter(apiError, "apiError");
        String code = apiError.getCode();
        switch (code) {
            case "403-600":
                return ErrorInfo.AuthTokenExpired;
            case "403-602":
                return ErrorInfo.AuthFailed;
            case "422-600":
                return ErrorInfo.AuthTokenInvalid;
        }
        if (code.startsWith("400-") || code.startsWith("422-")) {
            return ErrorInfo.ClearTelemetryData;
        }
        return ErrorInfo.UnmappedError;
    }
}
