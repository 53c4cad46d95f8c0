/*
 * OkHttp interceptor that wraps each call in an analytics trace, reads the server's processing
 * time from the X-Processing-Time response header, and stores it on the trace and, depending on
 * the shared static processingMode, in one field of a capture event. The trace is started before
 * the request proceeds and stopped afterwards whether the call succeeds or throws.
 */
package app.network;

import app.signing.CompatHelper;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import in.gov.valberio.utility.telemetry.Instrumentation;

import telemetry.analytics.AnalyticsEventFactory;

public final class TracingInterceptor implements Interceptor {

  /**
   * Read on every request.
   */
  public static TokenServiceMode processingMode = TokenServiceMode.NA;

  @Override
  public final Response intercept(Interceptor.Chain chain) throws java.io.IOException {
    Request request = chain.request();
    // Trace names carry the start time in milliseconds, so calls started in the same millisecond
    // share a name.
    String traceName = "dallaVanTime-" + System.currentTimeMillis();
    Instrumentation.Trace traceSpan = AnalyticsEventFactory.traceManager.startTrace(traceName);
    Response response;

    long dallaVanTime;

    try {
      response = chain.proceed(request);

      // A response without the header records 0; a value that is not a whole number makes
      // parseLong throw, which stops the trace and propagates out of intercept.
      dallaVanTime = 0;
      String processingTime = response.header("X-Processing-Time");
      if (processingTime != null) {
        dallaVanTime = Long.parseLong(processingTime);
      }
      traceSpan.putAttribute("dallaVanTime", dallaVanTime);

      // The mode decides which capture event field receives the server processing time.
      switch (processingMode) {
        // Each mode puts the same time into a different argument position, with its own final int
        // argument; all other positions stay null.
        case NONCE: {
          CompatHelper.logCaptureEvent(null, null, null, null, null, null, null, null, null, dallaVanTime, null, null,
                  null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                  null, null, 2147483135);
          break;
        }
        case TOKEN: {
          CompatHelper.logCaptureEvent(null, null, null, null, null, null, null, null, dallaVanTime, null, null, null,
                  null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                  null, null, 2147483391);
          break;
        }
        case CONFIG: {
          CompatHelper.logCaptureEvent(null, null, null, null, null, null, dallaVanTime, null, null, null, null, null,
                  null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                  null, null, 2147483583);
          break;
        }
        case CREATE_PID: {
          CompatHelper.logCaptureEvent(null, null, null, null, null, null, null, dallaVanTime, null, null, null, null,
                  null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                  null, null, 2147483519);
          break;
        }
        // Other modes, NA among them, record the time only on the trace.
        default:
      }
    } catch (Throwable exception) {
      // Stopping the trace before rethrowing keeps a failed call from leaving it open; the
      // exception reaches the caller unchanged.
      AnalyticsEventFactory.traceManager.stopTrace(traceSpan.getTraceKey());
      throw exception;
    }
    AnalyticsEventFactory.traceManager.stopTrace(traceSpan.getTraceKey());
    return response;
  }
}
