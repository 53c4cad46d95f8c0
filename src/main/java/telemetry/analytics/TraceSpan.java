/*
 * Read and write contract for a timed trace: its timing, key, attributes and a short string form.
 */
package telemetry.analytics;

import java.util.List;

public interface TraceSpan {

    long getDuration();

    Object getAttribute(String key);

    List getAttributes();

    long getStartTime();

    long getStopTime();

    String getTraceKey();

    String toShortString();

    void putAttribute(String key, Object value);
}
