package telemetry.analytics;

import in.gov.valberio.utility.telemetry.Instrumentation;

/**
 * Starts and stops named traces (TraceManager).
 */
public interface Tracer {
    Instrumentation.Trace startTrace(String traceKey);

    Instrumentation.Trace stopTrace(String traceKey);
}
