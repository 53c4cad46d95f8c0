package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The timestamp that keys the payload encryption: 19 characters, whose last 12 bytes are the GCM
 * nonce (and OAEP label) and last 16 bytes the AAD; the server reads it back as the first 19 bytes.
 */
object DateFormatter {
    @JvmStatic
    fun format(date: Date): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date)
}
