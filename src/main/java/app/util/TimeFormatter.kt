/*
 * Formats millisecond analytics timestamps in the device's time zone and writes the app's debug
 * and error log lines under one shared tag.
 */
package app.util

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Analytics timestamps and the app's log lines.
 */
object TimeFormatter {
    private const val TAG = "MellaNix"

    /**
     * Each call builds its own SimpleDateFormat, so callers on different threads never share one
     * formatter.
     */
    @JvmStatic
    fun format(timeMillis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date(timeMillis))

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun logError(message: String) {
        Log.e(TAG, message)
    }
}
