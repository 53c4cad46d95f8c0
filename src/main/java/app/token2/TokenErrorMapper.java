package app.token2;

import app.data.Preconditions;
import app.network.ApiErrorConverter;
import errors.AuthErrorCodes;
import errors.ErrorCodes;
import errors.ErrorInfo;
import errors.VersionErrorCode;

import in.gov.valberio.utility.errors.ApiError;

/**
 * Maps server error codes of the form "status-detail" to app error info.
 */
public final class TokenErrorMapper implements ApiErrorConverter {

   @Override
   public ErrorInfo convert(ApiError apiError) {
      // A null apiError is rejected here. A null code from getCode would make the string switch
      // throw NullPointerException.
      Preconditions.checkParameterIsNotNull(apiError, "apiError");
      // Codes must match exactly. Any unlisted code, even a known status with an unknown detail,
      // falls through to ErrorNotMapped.
      switch (apiError.getCode()) {

         case "400-600":
            return AuthErrorCodes.MissingHeader;
         case "400-601":
            return AuthErrorCodes.MissingAPPID;
         case "400-602":
            return AuthErrorCodes.MissingAPPVersion;
         case "400-603":
            return AuthErrorCodes.MissingDeviceID;
         case "400-610":
            return AuthErrorCodes.MissingSafetyJwsToken;
         case "400-999":
            return AuthErrorCodes.BadSyntax;

         // An expired token maps to the shared ErrorCodes.TokenExpired rather than AuthErrorCodes.
         case "403-600":
            return ErrorCodes.TokenExpired;
         case "403-602":
            return AuthErrorCodes.AuthFailed;
         case "403-603":
            return AuthErrorCodes.DuplicateToken;
         case "403-999":
            return AuthErrorCodes.TokenInternalError403;

         case "422-999":
            return AuthErrorCodes.SchematicError;
         case "422-102":
            return AuthErrorCodes.OutOfSequenceRequest;
         case "422-103":
            return AuthErrorCodes.HashMatchFail;
         // These codes map outside AuthErrorCodes, to the shared and version error sets.
         case "422-600":
            return ErrorCodes.AuthTokenInvalid;
         case "422-602":
            return VersionErrorCode.UnsupportedAPPIdVersion;
         case "422-604":
            return VersionErrorCode.DeviceSDKNotSupported;
         case "422-610":
            return AuthErrorCodes.InvalidJWSToken;
         case "422-612":
            return AuthErrorCodes.InvalidTokenEncrpyKey;
         case "422-613":
            return AuthErrorCodes.InvalidTokenCiCerIdentifier;
         case "422-614":
            return AuthErrorCodes.InvalidTokenDataEncryp;
         case "422-615":
            return AuthErrorCodes.InvalidTokenHmacEncryp;
         case "422-616":
            return AuthErrorCodes.TokenHmacValidationFailed;

         case "500-104":
            return AuthErrorCodes.CacheFailure;
         case "500-107":
            return AuthErrorCodes.TokenDataDecryptionFailed;
         case "500-108":
            return AuthErrorCodes.AESKeyEncFail;
         case "500-200":
            return AuthErrorCodes.FailureDeviceGetDetails;
         case "500-204":
            return AuthErrorCodes.FailureDeviceGetConfig;
         case "500-206":
            return AuthErrorCodes.FailureDeviceGetRange;
         case "500-999":
            return AuthErrorCodes.TokenInternalError500;
      }
      return AuthErrorCodes.ErrorNotMapped;
   }

}
