package app.facematch.task

import app.capture.PidCaptureTask
import `in`.gov.valberio.network.models.createPid.CaptureDetails

/**
 * The delayed next poll of PidCaptureTask.signPid while the config bootstrap has not finished.
 */
class RetrySignTask(
    private val task: PidCaptureTask,
    private val details: CaptureDetails,
    private val success: (Any?) -> Any?,
    private val failure: (Any?) -> Any?,
    private val kind: Int
) : Runnable {
    override fun run() {
        task.signPid(details, success, failure)
    }
}
