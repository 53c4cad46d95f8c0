package progress

import app.util.TimeFormatter

/**
 * The steps of the config bootstrap, as text for the screen that waits on it; that screen sets
 * listener while it shows.
 */
object ProgressReporter {
    @JvmStatic
    var listener: ((String) -> Unit)? = null

    @JvmStatic
    fun report(message: String) {
        TimeFormatter.log(message)
        listener?.invoke(message)
    }
}
