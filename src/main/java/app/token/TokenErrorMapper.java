/*
 * Converts an ApiError into an ErrorInfo by switching on its code string, e.g. "403-602" gives
 * AuthFailed. Codes are grouped by their three leading digits, and every case is an exact string
 * match. Any code without a case falls through to ErrorNotMapped, including one whose prefix
 * matches a listed group.
 */
package app.token;

import kotlin.jvm.internal.Intrinsics;
import app.network.ApiErrorConverter;
import db.ErrorInfo;

import in.gov.valberio.utility.errors.ApiError;

public final class TokenErrorMapper implements ApiErrorConverter {

   @Override
   public ErrorInfo convert(ApiError apiError) {
      Intrinsics.checkNotNullParameter(apiError, "apiError");
      // A switch on a String throws NullPointerException if getCode() returns null, so a missing
      // code never reaches ErrorNotMapped.
      switch (apiError.getCode()) {

         case "400-600":
            return ErrorInfo.MissingHeader;
         case "400-601":
            return ErrorInfo.MissingAPPID;
         case "400-602":
            return ErrorInfo.MissingAPPVersion;
         case "400-603":
            return ErrorInfo.MissingDeviceID;
         case "400-610":
            return ErrorInfo.MissingSafetyJwsToken;
         case "400-999":
            return ErrorInfo.BadSyntax;

         // An expired token maps to the shared ErrorInfo.TokenExpired rather than AuthErrorCodes.
         case "403-600":
            return ErrorInfo.TokenExpired;
         case "403-602":
            return ErrorInfo.AuthFailed;
         case "403-603":
            return ErrorInfo.DuplicateToken;
         case "403-999":
            // 403-999 and 500-999 map to separate internal-error values, so the two groups stay
            // distinguishable to callers.
            return ErrorInfo.TokenInternalError403;

         // Cases are exact matches, so their non-numeric order here has no effect on the result.
         case "422-999":
            return ErrorInfo.SchematicError;
         case "422-102":
            return ErrorInfo.OutOfSequenceRequest;
         case "422-103":
            return ErrorInfo.HashMatchFail;
         case "422-600":
            return ErrorInfo.AuthTokenInvalid;
         case "422-602":
            return ErrorInfo.UnsupportedAPPIdVersion;
         case "422-604":
            return ErrorInfo.DeviceSDKNotSupported;
         case "422-610":
            return ErrorInfo.InvalidJWSToken;
         case "422-612":
            return ErrorInfo.InvalidTokenEncrpyKey;
         case "422-613":
            return ErrorInfo.InvalidTokenCiCerIdentifier;
         case "422-614":
            return ErrorInfo.InvalidTokenDataEncryp;
         case "422-615":
            return ErrorInfo.InvalidTokenHmacEncryp;
         case "422-616":
            return ErrorInfo.TokenHmacValidationFailed;

         case "500-104":
            return ErrorInfo.CacheFailure;
         case "500-107":
            return ErrorInfo.TokenDataDecryptionFailed;
         case "500-108":
            return ErrorInfo.AESKeyEncFail;
         case "500-200":
            return ErrorInfo.FailureDeviceGetDetails;
         case "500-204":
            return ErrorInfo.FailureDeviceGetConfig;
         case "500-206":
            return ErrorInfo.FailureDeviceGetRange;
         case "500-999":
            return ErrorInfo.TokenInternalError500;
      }
      // Reached for any unlisted code; for example, 403-601 has no case and returns
      // ErrorNotMapped.
      return ErrorInfo.ErrorNotMapped;
   }

}
