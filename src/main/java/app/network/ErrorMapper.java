package app.network;

import app.signing.CompatHelper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import common.CommonContext;

import connectivity.ConnectivityProvider;

import db.ErrorInfo;

import hc.j0_2;

import in.gov.valberio.utility.errors.ApiErrorBody;
import in.gov.valberio.utility.errors.GenericException;
import in.gov.valberio.utility.telemetry.CaptureEventData;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLPeerUnverifiedException;

import jb.j_2;

import logging.ErrorLogger;

import retrofit2.HttpException;

import telemetry.analytics.AnalyticsEventFactory;
import telemetry.analytics.CaptureState;

import app.subscription.u0_2;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorMapper implements Function {

  public final ConnectivityProvider connectivityProvider;

  public final ApiErrorConverter mapper;

  public final String txnId;

  public ErrorMapper(
          String txnId, ConnectivityProvider connectivityProvider, ApiErrorConverter apiErrorConverter) {
    this.txnId = txnId;
    this.connectivityProvider = connectivityProvider;
    this.mapper = apiErrorConverter;
  }

  /** Records a TokenAPI event when the current source is one of the Play Integrity sources. */
  public static void reportTokenEvent() {
    String integritySource = AnalyticsEventFactory.deviceModel;
    if (Intrinsics.areEqual(integritySource, "PlayIntegrityApi")
            || Intrinsics.areEqual(integritySource, "PlayIntegrityCache")) {
      AnalyticsEventFactory providerFactory = new AnalyticsEventFactory();
      String eventName = "TokenAPI";
      String source = AnalyticsEventFactory.deviceModel;
      long time = System.currentTimeMillis();
      AnalyticsEventFactory.recordEvent(
              providerFactory, eventName, source, time, null, Boolean.FALSE, 44);
    }
  }

  @Override
  public final Object apply(Object object) {
    Throwable throwable = (Throwable) object;
    Observable observable;
    if (throwable instanceof HttpException) {
      HttpException httpException = (HttpException) throwable;
      j_2 logged = null;
      u0_2 response = httpException.e;
      j0_2 errorBody;
      if (response != null) {
        errorBody = response.c;
      } else {
        errorBody = null;
      }
      // The transaction id is only used in log lines, to tie a server error to its request.
      final String txnId = this.txnId;
      final int httpStatusCode = httpException.b;
      if (errorBody != null) {
        try {
          Gson gson = new Gson();
          final String body = errorBody.m();
          Object parsed = gson.fromJson(body, ApiErrorBody.class);
          final ApiErrorBody apiErrorBody = (ApiErrorBody) parsed;
          // The token event is recorded before the capture event and conversion, so it is logged
          // even if those throw.
          reportTokenEvent();
          CaptureEventData captureEventData = CaptureState.captureEventData;
          CompatHelper.logCaptureEvent(null,null,null,null,null,null,null,null,null,null,null,
                  apiErrorBody.getApiError().getCode(),null,null,apiErrorBody.getApiError().getErrorInfo(),
                  null,null,null,null,null,null,null,null,null,null,null,
                  null,null,null,2147465215);
          ErrorInfo errorInfo = this.mapper.convert(apiErrorBody.getApiError());
          GenericException genericException = new GenericException(errorInfo);
          // The log re-serializes the parsed body, so fields unknown to ApiErrorBody are not
          // logged.
          this.logServerError(httpException, apiErrorBody);
          observable = Observable.error(genericException);
          return observable;
        } catch (JsonSyntaxException parseError) {
          // A 503 whose body is not valid JSON still gets its own code rather than InternalAEH1.
          if (httpStatusCode == 503) {
            return Observable.error(new GenericException(ErrorInfo.ServiceUnavailable503));
          }
          ErrorLogger.log("Server error - for txnId :" + txnId + " with HTTP status code : " + httpStatusCode
                  + " and Error Body : failed to parse error body.");
          // Marks the failure as already logged, so the null-body message below is skipped.
          logged = j_2.a;
        }
      }
      if (logged == null) {
        ErrorLogger.log("Server error - for txnId :" + txnId + " with HTTP status code : " + httpStatusCode
                + " and Error Body : null");
      }
    } else {
      // SocketTimeoutException and SSLPeerUnverifiedException are IOExceptions. They must be
      // tested before the IOException branch or they would become network errors.
      if (throwable instanceof SocketTimeoutException) {
        reportTokenEvent();
        CommonContext.resetProcessingMode();
        observable = Observable.error(new GenericException(ErrorInfo.ConnectionTimeout));
        return observable;
      }
      if (throwable instanceof SSLPeerUnverifiedException) {
        reportTokenEvent();
        CommonContext.resetProcessingMode();
        observable = Observable.error(new GenericException(ErrorInfo.SSLCertificateExpired));
        return observable;
      }
      if (throwable instanceof IOException) {
        reportTokenEvent();
        CommonContext.resetProcessingMode();
        // Connectivity splits I/O failures into NoNetwork (offline) and NetworkError (online).
        if (!connectivityProvider.isConnected()) {
          observable = Observable.error(new GenericException(ErrorInfo.NoNetwork));
          return observable;
        }
        observable = Observable.error(new GenericException(ErrorInfo.NetworkError));
        return observable;
      }
      // An existing GenericException passes through unchanged and leaves the processing mode as it
      // is.
      if (throwable instanceof GenericException) {
        observable = Observable.error(throwable);
        return observable;
      }
    }
    CommonContext.resetProcessingMode();
    observable = Observable.error(new GenericException(ErrorInfo.InternalAEH1));
    return observable;
  }

  public final void logServerError(HttpException exception, ApiErrorBody apiErrorBody) {
    Gson gson = new Gson();
    final String txnId = this.txnId;
    final int httpStatusCode = exception.b;
    String asJson = gson.toJson(apiErrorBody);
    StringBuilder builder = new StringBuilder();
    builder.append("Server error - for txnId :");
    builder.append(txnId);
    builder.append(" with HTTP status code : ");
    builder.append(httpStatusCode);
    builder.append(" and Error Body : ");
    builder.append(asJson);
    ErrorLogger.log(builder.toString());
  }
}
