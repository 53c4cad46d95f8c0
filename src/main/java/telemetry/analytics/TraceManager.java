/*
 * Keeps named timing traces in a concurrent map keyed by trace key. startTrace creates and
 * registers a trace, stopTrace stamps its stop time, and snapshotTraces returns copies of every
 * registered trace. Stopped traces stay in the map, so snapshots include both running and finished
 * ones.
 */
package telemetry.analytics;

import in.gov.valberio.utility.telemetry.Instrumentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;
import app.signing.CompatHelper;

public final class TraceManager implements Tracer {

        /**
         * A ConcurrentHashMap from trace key to Instrumentation.Trace, which lets starts, stops
         * and snapshots run from several threads without external locking.
         */
        public final ConcurrentHashMap traces;
        public final AnalyticsEventFactory eventFactory;
        public final CompatHelper telemetry;

        public TraceManager(CompatHelper telemetry, AnalyticsEventFactory eventFactory) {
            this.telemetry = telemetry;
            this.eventFactory = AnalyticsEventFactory.instance;
            this.traces = new ConcurrentHashMap();
        }

        /**
         * Each entry is copied with copyTrace into a list presized to the map. Iteration order is
         * unspecified and may or may not reflect updates made during the snapshot.
         */
        public final ArrayList snapshotTraces() {
            Set entries = this.traces.entrySet();
            ArrayList list = new ArrayList(this.traces.size());
            Iterator iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Instrumentation.ReadableTrace traceCopy = ((Instrumentation.Trace) entry.getValue()).copyTrace();
                list.add(traceCopy);
            }
            return list;
        }

        public final Instrumentation.Trace startTrace(String traceKey) {
            Intrinsics.checkNotNullParameter(traceKey, "traceKey");

            // Both attributes start as the placeholder NA. A trace already stored under the same
            // key is replaced.
            final Instrumentation.Trace trace = new Instrumentation.Trace(traceKey);

            trace.putAttribute("txn_id", "NA");
            trace.putAttribute("session_key", "NA");

            traces.put(traceKey, trace);

            CompatHelper telemetry = this.telemetry;
            if (telemetry != null) {
                Intrinsics.checkNotNullParameter(trace.toShortString(), "msg");
            }

            return trace;
        }

        public final Instrumentation.Trace stopTrace(String traceKey) {
            Intrinsics.checkNotNullParameter(traceKey, "traceKey");

            // An unknown key returns null. Stopping the same key twice overwrites the stop time
            // with the later value.
            if (!traces.containsKey(traceKey)) return null;
            final Instrumentation.Trace trace = (Instrumentation.Trace) this.traces.get(traceKey);

            Intrinsics.checkNotNull(trace);
            trace.setMStopTime(System.currentTimeMillis());

            CompatHelper telemetry = this.telemetry;
            if (telemetry != null) {
                Intrinsics.checkNotNullParameter(trace.toShortString(), "msg");
            }

            return trace;
        }




}
