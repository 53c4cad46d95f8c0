/*
 * Finishes a journey with a response string, either returning it straight to the caller or first
 * posting it to a callback endpoint. Kind 0 returns at once, and kinds other than 0 and 1 hide the
 * message layout and then return. Kind 1 shows progress and sends `outputResp` with the request
 * XML on the io scheduler. Results are observed on the main thread and reach `CoreActionHandler`
 * kind 4 (shows the server message as success) or kind 5 (shows the error).
 */
package app.mellanix.callbacks

import android.view.View

import app.journey.ApiCaller
import app.journey.JourneyResultHandler

import calls.CallTask

import `in`.gov.valberio.core.CoreActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.internal.Lambda

import app.facematch.CallbackConsumer

class CoreViewUpdater(val activity: CoreActivity, val outputResp: String, val kind: Int) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                CoreActivity.returnResult(activity, outputResp)
            }
            1 -> {
                activity.views?.progressBar?.visibility = View.VISIBLE
                activity.views?.messageLayout?.visibility = View.GONE
                // Set whether or not a request XML is present below.
                activity.isCallbackSent = true
                val requestXml = activity.requestXml
                // With no request XML, nothing is sent and neither result handler runs.
                if (requestXml != null) {
                    val apiCaller = ApiCaller()
                    val onSuccess =
                        CoreActionHandler(activity, 4)
                    val onFailure = CoreActionHandler(activity, 5)
                    val callbackRepository = ApiCaller.callbackRepository
                    val onlineJourneyObservable =
                        Observable.create(CallTask(callbackRepository, requestXml, outputResp, 9))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                    // The network result and the error each go through a `JourneyResultHandler` on
                    // this `ApiCaller` before reaching the activity handlers.
                    val onNext = CallbackConsumer(JourneyResultHandler(apiCaller, onSuccess, 1), 17)
                    val onError = CallbackConsumer(JourneyResultHandler(apiCaller, onFailure, 2), 18)
                    val disposable: Disposable = onlineJourneyObservable.subscribe(onNext, onError)
                    // The subscription is held in this `ApiCaller`'s disposables, not in the
                    // activity's.
                    apiCaller.disposables.add(disposable)
                }
            }
            else -> {
                activity.views?.messageLayout?.visibility = View.GONE
                CoreActivity.returnResult(activity, outputResp)
            }
        }
    }
}
