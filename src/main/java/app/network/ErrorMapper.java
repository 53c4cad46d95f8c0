/*
 * Converts a failed network call's Throwable into an error Observable carrying a GenericException
 * whose ErrorInfo names the failure. HTTP errors have their JSON body parsed into an ApiError,
 * logged and translated through ApiErrorConverter. Timeouts, certificate failures and other I/O
 * errors map to fixed ErrorInfo values, with ConnectivityProvider separating no network from a
 * general network error. Several paths also report a TokenAPI analytics event and reset
 * CommonContext's processing mode, and each server-error log line carries the txnId given at
 * construction.
 */
package app.network;

import app.signing.CompatHelper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import common.CommonContext;

import app.core.ConnectivityProvider;

import db.ErrorInfo;

import okhttp3.ResponseBody;

import in.gov.valberio.utility.errors.ApiErrorBody;
import in.gov.valberio.utility.errors.GenericException;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLPeerUnverifiedException;

import app.util.TimeFormatter;

import retrofit2.HttpException;

import telemetry.analytics.AnalyticsEventFactory;

import retrofit2.Response;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorMapper<T> implements Function<Throwable, Observable<T>> {

  public final ConnectivityProvider connectivityProvider;

  public final ApiErrorConverter apiErrorConverter;

  public final String txnId;

  public ErrorMapper(
          String txnId, ConnectivityProvider connectivityProvider, ApiErrorConverter apiErrorConverter) {
    this.txnId = txnId;
    this.connectivityProvider = connectivityProvider;
    this.apiErrorConverter = apiErrorConverter;
  }

  /** Records a TokenAPI event when the current source is one of the Play Integrity sources. */
  public static void reportTokenEvent() {
    String integritySource = AnalyticsEventFactory.lastStateName;
    if (Intrinsics.areEqual(integritySource, "PlayIntegrityApi")
            || Intrinsics.areEqual(integritySource, "PlayIntegrityCache")) {
      AnalyticsEventFactory eventFactory = new AnalyticsEventFactory();
      String eventName = "TokenAPI";
      String source = AnalyticsEventFactory.lastStateName;
      long time = System.currentTimeMillis();
      AnalyticsEventFactory.createTransitionEvent(
              eventFactory, eventName, source, time, null, Boolean.FALSE, 44);
    }
  }

  @Override
  public final Observable<T> apply(Throwable throwable) {
    if (throwable instanceof HttpException) {
      HttpException httpException = (HttpException) throwable;
      // Set once the parse-failure message is logged, so the null-body message below is not
      // written as well.
      boolean logged = false;
      Response response = httpException.response();
      ResponseBody errorBody;
      if (response != null) {
        errorBody = response.errorBody();
      } else {
        errorBody = null;
      }
      final int httpStatusCode = httpException.code();
      // Only a present error body is parsed; a missing response or body goes straight to the
      // null-body log and InternalAEH1.
      if (errorBody != null) {
        try {
          Gson gson = new Gson();
          // string() consumes the body; an IOException here is handled the same way as a malformed
          // body.
          final String body = errorBody.string();
          final ApiErrorBody apiErrorBody = gson.fromJson(body, ApiErrorBody.class);
          // An empty body parses to null and a body without "error" to no ApiError: neither can be read.
          if (apiErrorBody == null || apiErrorBody.getApiError() == null) {
            throw new JsonSyntaxException("Error body without an error");
          }
          reportTokenEvent();
          // Records the ApiError code and message in the capture event; every other slot is left
          // null.
          CompatHelper.logCaptureEvent(null,null,null,null,null,null,null,null,null,null,null,
                  apiErrorBody.getApiError().getCode(),null,null,apiErrorBody.getApiError().getMessage(),
                  null,null,null,null,null,null,null,null,null,null,null,
                  null,null,null,2147465215);
          // The converted error is returned directly; unlike the I/O paths below, the processing
          // mode is not reset here.
          ErrorInfo errorInfo = this.apiErrorConverter.convert(apiErrorBody.getApiError());
          GenericException genericException = new GenericException(errorInfo);
          this.logServerError(httpException, apiErrorBody);
          return Observable.error(genericException);
        } catch (JsonSyntaxException | IOException parseError) {
          // A 503 whose body cannot be read still gets its own code rather than InternalAEH1.
          if (httpStatusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
            return Observable.error(new GenericException(ErrorInfo.ServiceUnavailable503));
          }
          // Any other status with an unreadable body, for example a 500 whose body is {}, is
          // logged here and falls through to InternalAEH1.
          TimeFormatter.log("Server error - for txnId :" + txnId + " with HTTP status code : " + httpStatusCode
                  + " and Error Body : failed to parse error body.");
          logged = true;
        }
      }
      if (!logged) {
        TimeFormatter.log("Server error - for txnId :" + txnId + " with HTTP status code : " + httpStatusCode
                + " and Error Body : null");
      }
    } else {
      // SocketTimeoutException and SSLPeerUnverifiedException are both IOExceptions, so they must
      // be tested before the generic IOException branch or they would map to NoNetwork or
      // NetworkError.
      if (throwable instanceof SocketTimeoutException) {
        reportTokenEvent();
        CommonContext.resetProcessingMode();
        return Observable.error(new GenericException(ErrorInfo.ConnectionTimeout));
      }
      if (throwable instanceof SSLPeerUnverifiedException) {
        reportTokenEvent();
        CommonContext.resetProcessingMode();
        return Observable.error(new GenericException(ErrorInfo.SSLCertificateExpired));
      }
      if (throwable instanceof IOException) {
        reportTokenEvent();
        CommonContext.resetProcessingMode();
        // The connectivity check picks NoNetwork when the device is offline and NetworkError when
        // it is online but the call still failed.
        if (!connectivityProvider.isConnected()) {
          return Observable.error(new GenericException(ErrorInfo.NoNetwork));
        }
        return Observable.error(new GenericException(ErrorInfo.NetworkError));
      }
      if (throwable instanceof GenericException) {
        // An already mapped GenericException passes through unchanged, with no event and no mode
        // reset.
        return Observable.error(throwable);
      }
    }
    // Reached by HTTP errors whose body is missing or, except for 503, unreadable, and by any
    // other throwable type.
    CommonContext.resetProcessingMode();
    return Observable.error(new GenericException(ErrorInfo.InternalAEH1));
  }

  /**
   * Logs the parsed error re-serialized by Gson, so the text shows the ApiErrorBody fields rather
   * than the raw response body, which string() has already consumed.
   */
  public final void logServerError(HttpException exception, ApiErrorBody apiErrorBody) {
    Gson gson = new Gson();
    final int httpStatusCode = exception.code();
    String asJson = gson.toJson(apiErrorBody);
    StringBuilder builder = new StringBuilder();
    builder.append("Server error - for txnId :");
    builder.append(txnId);
    builder.append(" with HTTP status code : ");
    builder.append(httpStatusCode);
    builder.append(" and Error Body : ");
    builder.append(asJson);
    TimeFormatter.log(builder.toString());
  }
}
