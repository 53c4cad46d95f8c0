/*
 * Routes a single untyped callback argument to a step of the face-capture journey, with the
 * integer kind fixed at construction choosing both the cast and the action. `handleError` and
 * `handleMessage` branch again on the same kind, so one class serves as many distinct callbacks.
 * Kind 9 starts an online match. It crops the face from the activity's captured bitmap, parses the
 * request XML and runs a processing task off the main thread. Outcomes come back through
 * `ForwardingHandler` wrappers into new handlers of kind 7 (success) or kind 8 (failure). Kind 6
 * either builds the update dialog, whose buttons run `CoreStepRunner` steps 6 and 7, or continues
 * the journey.
 */
package app.mellanix.callbacks

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap

import db.ErrorInfo

import app.core.handlers.CallbackLambda

import utils.BitmapUtils

import `in`.gov.valberio.core.CoreActivity
import `in`.gov.valberio.mellanix.R
import `in`.gov.valberio.network.NetworkActivity
import `in`.gov.valberio.network.endpoints.callbackurl.CallbackResOnlineJourney
import `in`.gov.valberio.network.models.createPid.CaptureRequest
import `in`.gov.valberio.network.models.createPid.CaptureResponse
import `in`.gov.valberio.utility.errors.ErrorInformation

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.internal.Lambda

import onlinematch.OnlineMatchAction
import processing.ProcessingTask
import app.facematch.CallbackConsumer
import ui.permissions.UpdateDialogBuilder
import ui.permissions.SuccessClickListener
import ui.permissions.StoreRedirectListener

class CoreActionHandler(val activity: CoreActivity, val kind: Int) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(param: Any?) {
        // The runtime type of `param` must match what the kind expects, or the cast throws
        // `ClassCastException`.
        when (kind) {
            0 -> {
                val intent = Intent(activity, NetworkActivity::class.java)
                // The activity's result launcher receives whatever `NetworkActivity` returns.
                activity.previewResultLauncher.launch(intent)
            }
            1, 5, 8 -> {
                // Kinds 1, 5 and 8 all carry an `ErrorInformation`, and `handleError` picks the
                // response format by kind.
                handleError(param as ErrorInformation)
            }
            2 -> {
                val errorInfo = param as ErrorInfo
                activity.handleException(errorInfo)
            }
            3 -> {
                val pair = param as Pair<*, *>
                // The pair's second element must be a `Bitmap`, and the whole pair is handed on so
                // the follow-up callback sees both elements.
                activity.detectFace(pair.second as Bitmap, CallbackLambda(2, activity, pair))
            }
            4 -> {
                val callBackRes = param as CallbackResOnlineJourney
                // Shows success with an empty capture response and the server's `responseMsg` as
                // the message.
                activity.showResult(isSuccess = true, captureResponse = "", errorMessage = callBackRes.responseMsg)
            }
            6 -> {
                // true: a newer app version is available, so offer the update dialog
                if (param as Boolean) {
                    val appUpdate = activity.getAppUpdate()
                    val config = activity.config
                    // The Later button continues the journey (step 6), while Update runs step 7,
                    // which returns the update error response and finishes.
                    val onLater = CoreStepRunner(activity, 6)
                    val onUpdate = CoreStepRunner(activity, 7)
                    // `getAppUpdate()` must return an `UpdateDialogBuilder`, since the dialog is
                    // built on its context.
                    val updateHelper = appUpdate as UpdateDialogBuilder
                    val builder = AlertDialog.Builder(updateHelper.context)
                    builder.setTitle(builder.context.getString(R.string.a_new_update_is_available))
                    builder.setMessage(
                        builder.context.getString(R.string.please_update_to_the_latest_version_of_application)
                    )
                    builder.setPositiveButton(
                        builder.context.getString(R.string.update),
                        StoreRedirectListener(updateHelper, config, onUpdate)
                    )
                    builder.setNegativeButton(builder.context.getString(R.string.later), SuccessClickListener(onLater))
                    // Not cancelable, so the user can leave the dialog only through one of the two
                    // buttons.
                    builder.setCancelable(false)
                    builder.setIcon(R.drawable.ic_aadhaar)
                    val dialog = builder.create()
                    // A reference is kept on the activity so other code there can reach the
                    // dialog.
                    activity.updateDialog = dialog
                    dialog.show()
                } else {
                    activity.continueJourney()
                }
            }
            7, 9 -> {
                // Both kinds take a `String`: for kind 7 it is the capture response, for kind 9 it
                // is face landmark data.
                handleMessage(param as String)
            }
            10 -> {
                activity.onImageCaptured(param as Bitmap)
            }
            else -> {
                // Any kind not listed above expects an `ErrorInfo` and treats it like kind 2.
                val errorInfo = param as ErrorInfo
                activity.handleException(errorInfo)
            }
        }
    }

    /**
     * Kind 5 shows the error with an empty capture response. Kinds 1, 8 and any other wrap the
     * code and message into an error `CaptureResponse` XML tagged with the journey's transaction
     * id. For example, the kind 8 failure built below with code 100 returns XML carrying code 100.
     */
    fun handleError(error: ErrorInformation) {
        when(kind) {
            1 -> {
                val captureResponse = CaptureResponse.forError(error.errorCode, error.errorMsg, activity.journeyTxnId).toXML()
                activity.showResult(isSuccess = false, captureResponse = captureResponse!!, errorInformation = error)
            }
            5 -> {
                activity.showResult(isSuccess = false, captureResponse = "", errorInformation = error)
            }
            else -> {
                val captureResponse = CaptureResponse.forError(error.errorCode, error.errorMsg, activity.journeyTxnId).toXML()
                activity.showResult(isSuccess = false, captureResponse = captureResponse!!, errorInformation = error)
            }
        }
    }

    fun handleMessage(message: String) {
        when(kind) {
            7 -> {
                activity.showResult(isSuccess = true, captureResponse = message)
            }
            else -> {
                // The message is parsed as landmarks and used to crop the face region from the
                // bitmap the activity captured.
                val croppedImage = BitmapUtils.cropFace(activity.capturedBitmap, CoreActivity.parseLandMark(message))
                val onlineMatch = activity.onlineMatch
                val requestXml = activity.requestXml
                val onlineMatchSuccess = CoreActionHandler(activity, 7)
                val onlineMatchFailure = CoreActionHandler(activity, 8)
                // Any parse exception becomes null, so malformed XML and a null result both take
                // the failure path below.
                val request: CaptureRequest? = try {
                    CaptureRequest.captureRequestFromXML(requestXml)
                } catch (e: Exception) {
                    null
                }
                if (request == null) {
                    onlineMatchFailure.invoke(
                        ErrorInformation(100, "Invalid PidOptions input. XML should strictly adhere to spec", "")
                    )
                } else {
                    // Kind 6 passes the success `String` to the kind 7 handler, and kind 7 passes
                    // the `ErrorInformation` to the kind 8 handler.
                    val successForwarder = ForwardingHandler(onlineMatchSuccess, 6)
                    val failureForwarder = ForwardingHandler(onlineMatchFailure, 7)
                    // The activity's disposables, so leaving the activity cancels the match.
                    val disposables = activity.disposables
                    // The task runs on the computation scheduler, and emissions are observed on
                    // the main thread, where the result UI is shown.
                    val observable = Observable.create(ProcessingTask(croppedImage, 28))
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                    val matchAction =
                        OnlineMatchAction(request, onlineMatch, croppedImage, successForwarder, failureForwarder)
                    // Each emitted item goes to `OnlineMatchAction`, which reports through the
                    // success or failure forwarder.
                    val onNext = CallbackConsumer(matchAction, 1)
                    // A stream error passes through three steps: kind 5 turns the `Throwable` into
                    // error 9927 with its localized message, the failure forwarder passes it on,
                    // and the kind 8 handler returns an error `CaptureResponse`.
                    val errorForwarder = ForwardingHandler(failureForwarder, 5)
                    disposables.add(observable.subscribe(onNext, CallbackConsumer(errorForwarder, 2)))
                }
            }
        }
    }
}
