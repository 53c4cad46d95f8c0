package app.util

/**
 * The error that ended the last config bootstrap; PidCaptureTask hands it to its failure callback.
 */
object ApiErrorHolder {
    @JvmField
    var apiError: Throwable? = null
}
