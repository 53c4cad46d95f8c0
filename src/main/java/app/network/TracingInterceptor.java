package app.network;

import app.signing.CompatHelper;

import hc.h0_2;
import hc.v_2;

import in.gov.valberio.utility.telemetry.CaptureEventData;

import mc.g_2;

import telemetry.analytics.AnalyticsEventFactory;
import telemetry.analytics.CaptureState;
import telemetry.analytics.InstrumentationHolder;
import telemetry.analytics.TraceManager;
import telemetry.analytics.TraceSpan;

public final class TracingInterceptor implements v_2 {

  /**
   * Read on every request. Each case below depends on TokenServiceMode's declaration order, so
   * reordering its constants changes which field gets the time.
   */
  public static TokenServiceMode processingMode = TokenServiceMode.NA;

  @Override
  public final h0_2 a(g_2 chain) {
    m8.b_2 interceptorChain = chain.e;
    InstrumentationHolder component = AnalyticsEventFactory.traceManager;
    // The current time in the name gives each request's trace its own name.
    String traceName = "dallaVanTime-" + System.currentTimeMillis();
    TraceSpan traceSpan = ((TraceManager) component).startTrace(traceName);
    h0_2 response;

    long dallaVanTime;

    try {
      response = chain.b(interceptorChain);

      // A missing X-Processing-Time header records 0. A non-numeric one throws
      // NumberFormatException and goes through the catch below.
      dallaVanTime = 0;
      String processingTime = response.m.b("X-Processing-Time");
      if (processingTime != null) {
        dallaVanTime = Long.parseLong(processingTime);
      }
      traceSpan.putAttribute("dallaVanTime", dallaVanTime);

      // The mode decides which capture event field receives the server processing time.
      switch (processingMode.ordinal()) {
        case 0: {
          CaptureEventData captureEventData = CaptureState.captureEventData;
          CompatHelper.logCaptureEvent(null, null, null, null, null, null, null, null, null, dallaVanTime, null, null,
                  null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                  null, null, 2147483135);
          break;
        }
        case 1: {
          CaptureEventData captureEventData = CaptureState.captureEventData;
          CompatHelper.logCaptureEvent(null, null, null, null, null, null, null, null, dallaVanTime, null, null, null,
                  null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                  null, null, 2147483391);
          break;
        }
        case 2: {
          CaptureEventData captureEventData = CaptureState.captureEventData;
          CompatHelper.logCaptureEvent(null, null, null, null, null, null, dallaVanTime, null, null, null, null, null,
                  null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                  null, null, 2147483583);
          break;
        }
        case 4: {
          CaptureEventData captureEventData = CaptureState.captureEventData;
          CompatHelper.logCaptureEvent(null, null, null, null, null, null, null, dallaVanTime, null, null, null, null,
                  null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                  null, null, 2147483519);
          break;
        }
        // Other ordinals, including 3, record the time only on the trace.
        default:
      }
    } catch (Throwable exception) {
      InstrumentationHolder holder = AnalyticsEventFactory.traceManager;
      ((TraceManager) holder).stopTrace(traceSpan.getTraceKey());
      throw exception;
    }
    InstrumentationHolder holder = AnalyticsEventFactory.traceManager;
    ((TraceManager) holder).stopTrace(traceSpan.getTraceKey());
    return response;
  }
}
