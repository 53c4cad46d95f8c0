/*
 * Runs one zero-argument step of the journey chosen by kind, so an instance can serve as a button
 * or dialog action. Steps abort the journey, show the face guide, launch the preview, load a
 * native library before starting, report a library failure, continue the journey, or return the
 * app-update error response and finish. Kinds 6 and 7 are the Later and Update actions of the
 * update dialog built in `CoreActionHandler`.
 */
package app.mellanix.callbacks

import android.content.Intent
import android.view.View

import db.ErrorInfo

import `in`.gov.valberio.core.CoreActivity
import `in`.gov.valberio.utility.errors.ErrorInformation
import `in`.gov.valberio.utility.telemetry.CaptureEventData

import kotlin.jvm.internal.Lambda

import loader.LibraryLoader
import telemetry.analytics.CaptureState
import telemetry.TelemetryLog

class CoreStepRunner(val activity: CoreActivity, val kind: Int) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        return when (kind) {
            else -> runStep()
        }
    }

    fun runStep() {
        when(kind) {
            0 -> {
                // The overlay is hidden before the abort is reported, so it does not remain over
                // the error handling.
                activity.views?.overlayLayout?.let {
                    activity.views?.overlayLayout?.visibility = View.GONE
                }
                activity.handleException(ErrorInfo.UserAbortedJourney)
            }
            // Kinds 1 and 2 run the same step.
            1 -> CoreActivity.showFaceGuide(activity)
            2 -> CoreActivity.showFaceGuide(activity)
            3 -> {
                activity.views?.overlayLayout?.let {
                    activity.views?.overlayLayout?.visibility = View.GONE
                }
                activity.launchFaceAuthPreview()
            }
            4 -> {
                // The journey starts only if the library load returns, and an exception from
                // either call is reported as `InternalCA4`.
                try {
                    LibraryLoader().load(activity)
                    CoreActivity.startJourney(activity)
                } catch (ex: java.lang.Exception) {
                    activity.handleException(ErrorInfo.InternalCA4)
                }
            }
            5 -> {
                val error =
                    ErrorInfo.InternalCA1

                // The error is shown first, then logged to telemetry with code 9921, and only then
                // is `InternalCA1` passed to the activity's exception handling.
                val errorInfo = ErrorInformation(9921, "MellaNix app error 9921", "Unable to openCV lib")
                activity.showError(errorInfo)
                TelemetryLog.appendLog(errorMessage = "Unable to load openCV library", errorCode = "9921")
                activity.handleException(error)
            }
            6 -> activity.continueJourney()
            else -> {
                val captureResponse = activity.buildErrorResponse(ErrorInfo.CheckedAppUpdate)
                val capture: CaptureEventData = CaptureState.captureEventData
                TelemetryLog.appendLog(eventCode = "852", eventMessage = "Opened PlayStore for Update")

                // If no error response is built, no result is set and the activity is not finished
                // here, but `finishAffinity` may still run below.
                if (captureResponse != null) {
                    // Telemetry is appended only when the activity was started with this exact
                    // capture action.
                    val response = if (activity.intentAction == "in.gov.valberio.dallavan.face.CAPTURE") {
                        activity.addTelemetryToResponse(captureResponse)
                    } else {
                        captureResponse
                    }

                    val intent = Intent().apply {
                        putExtra("core_activity_data", response)
                    }
                    // The caller receives result code 8537, with the response under the
                    // `core_activity_data` extra.
                    activity.setResult(8537, intent)
                    activity.finish()
                }
                // The result is set before the task's activities are finished.
                if (activity.isFinishRequired()) {
                    activity.finishAffinity()
                }
            }
        }
    }
}
