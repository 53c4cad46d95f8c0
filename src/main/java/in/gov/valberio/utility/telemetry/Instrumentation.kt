/*
 * Defines how callers create, look up and list timing traces, and the Trace type that records
 * them. A Trace takes its start time when it is built, keeps a stop time that stays -1 until set,
 * and holds attributes and numeric metrics in a concurrent map. Equality and hashing use only the
 * key, so traces with the same key match whatever their timings. copyTrace hands out a separate
 * snapshot as ReadableTrace. The companion holds one shared, nullable instance that only this
 * module can assign.
 */
package `in`.gov.valberio.utility.telemetry

import androidx.annotation.Keep
import java.util.concurrent.ConcurrentHashMap

interface Instrumentation {

    fun newTrace(traceKey: String): Trace

    fun getTrace(traceKey: String): Trace

    /**
     * List of instrumentation traces
     */
    fun traces(): ArrayList<Trace>

    /**
     * Structure for storing a trace
     */
    @Keep
    data class Trace(

        @Keep
        private val mTraceKey: String
    ) : ReadableTrace {

        // Set at construction; copyTrace overwrites it so the copy keeps the source's start rather
        // than its own.
        private var mStartTime: Long = System.currentTimeMillis()

        // Map that holds attributes attached including metrics
        private val mAttributes = ConcurrentHashMap<String, Any>()

        // -1 means not yet stopped; getDuration relies on this marker.
        var mStopTime: Long = -1L

        fun copyTrace(): ReadableTrace {
            val duplicateTrace = Trace(this.mTraceKey)
            duplicateTrace.mStartTime = this.mStartTime
            duplicateTrace.mStopTime = this.mStopTime
            // The copy gets its own map, so later puts on either trace do not show in the other,
            // though the values themselves are shared.
            duplicateTrace.mAttributes.putAll(this.mAttributes)

            return duplicateTrace
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Trace) return false

            // Start, stop and attributes are ignored, matching hashCode below.
            if (mTraceKey != other.mTraceKey) return false

            return true
        }

        override fun getAttribute(key: String): Any? {
            return mAttributes[key]
        }

        override fun getAttributes(): List<Attribute> {
            return mAttributes.entries.map { Attribute(it.key, it.value) }
        }

        override fun getDuration(): Long {
            return if (mStopTime == -1L) {
                // Trace not stopped till now
                -1L
            } else {
                // For example, start 1000 and stop 1500 give 500.
                mStopTime - mStartTime
            }
        }

        override fun getStartTime(): Long {
            return mStartTime
        }

        override fun getStopTime(): Long {
            return mStopTime
        }

        override fun getTraceKey(): String {
            return this.mTraceKey
        }

        override fun hashCode(): Int {
            return mTraceKey.hashCode()
        }

        fun incrementMetricFor(key: String, amount: Long) {
            // A missing key starts at amount; an existing Long of 3 plus 2 becomes 5; a non-Long
            // value is left unchanged.
            when (val oldMetric = mAttributes[key]) {
                null -> mAttributes[key] = amount
                else -> if (oldMetric is Long) {
                    mAttributes[key] = oldMetric + amount
                }
            }
        }

        override fun putAttribute(key: String, value: Any) {
            mAttributes[key] = value
        }

        override fun toShortString(): String {
            return "traceKey ${getTraceKey()}, startTime ${getStartTime()}, stopTime ${getStopTime()}, duration ${getDuration()} metrics ${getAttributes()}"
        }

        override fun toString(): String {
            return toShortString()
        }
    }

    @Keep
    data class Attribute(
        val key: String,
        val value: Any?
    )

    interface TraceListener {
        fun onTrace(trace: Trace)
    }

    interface ReadableTrace {
        fun getAttribute(key: String): Any?
        fun getAttributes(): List<Attribute>
        fun getTraceKey(): String
        fun getStartTime(): Long
        fun getStopTime(): Long
        fun getDuration(): Long
        fun putAttribute(key: String, value: Any)
        fun toShortString(): String
    }

    companion object {
        /**
         * Callers must handle null until this module assigns an instance.
         */
        var instance: Instrumentation? = null
            internal set(value) {
                field = value
            }
    }
}
