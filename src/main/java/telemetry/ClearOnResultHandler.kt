package telemetry

class ClearOnResultHandler (
    private val repository: TelemetryRepository,
    private val kind: Int
) : (Any?) -> Unit {

    /**
     * Pending requests are cleared whatever kind is, so the result value is never read.
     */
    override fun invoke(result: Any?) {
        when (kind) {
            // 0: called with the TelemetryResponse of a successful save
            0 -> repository.pendingRequests.clear()
            // otherwise: called with the Throwable of a failed save
            else -> repository.pendingRequests.clear()
        }
    }
}
