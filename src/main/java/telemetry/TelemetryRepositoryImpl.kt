/*
 * Reads the capture and transition lists that are kept as encrypted JSON under capture_array and
 * transition_array, turns them into one TelemetryRequest and posts it through an RxJava chain on
 * the io scheduler. The chain takes tokenManager's observable for the request id, runs
 * CallbackLambda step 5 and then IntegrityLambda step 4 with the request, and sends results to the
 * emitter or errors to SaveTelemetryErrorHandler. ClearOnResultHandler runs on both outcomes.
 * shouldClear and clearTelemetry share the stored audit count, so a clear always resets the batch
 * check.
 */
package telemetry

import app.capture.IndexedFunction
import app.config.AppConfigManager
import app.config.ConfigProvider
import app.core.ConnectivityProvider
import app.core.handlers.CallbackLambda
import app.facecheck.IntegrityLambda
import app.facematch.CallbackConsumer
import app.integrity.TokenManager
import app.token.TokenRepositoryImpl
import app.util.EncryptedPrefs
import app.util.TimeFormatter
import com.google.gson.Gson
import `in`.gov.valberio.faceauth.data.models.analytics.dataclasses.TransitionEventData
import `in`.gov.valberio.network.models.HeaderInfo
import `in`.gov.valberio.network.models.telemetry.TelemetryRequest
import `in`.gov.valberio.network.models.telemetry.TelemetryResponse
import `in`.gov.valberio.utility.telemetry.CaptureEventData
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import prefs.Client
import prefs.PrefsClient

/**
 * Posts the analytics that AnalyticsStore keeps (capture_array, transition_array) with a fresh
 * Play Integrity token and auth token; the lists are dropped once the server has them.
 */
internal class TelemetryRepositoryImpl(
    val telemetryAPI: TelemetryApi,
    val connectivityProvider: ConnectivityProvider,
    val preferenceHandler: Client,
    val headerInfo: HeaderInfo,
    val configProvider: ConfigProvider,
    tokenManager: TokenManager,
    tokenRepository: TokenRepositoryImpl
) : TelemetryRepository {
    /**
     * Constructor parameters re-exposed as overrides, so the interface's token members are the
     * same objects passed in here.
     */
    override val tokenManager: TokenManager = tokenManager
    override val tokenRepository: TokenRepositoryImpl = tokenRepository
    /**
     * resendTelemetry adds each send's subscription to this container.
     */
    override val pendingRequests = CompositeDisposable()

    override val shouldClear: Boolean
        get() {
            // With no configuration, telemetry section or batchSize, this returns false, so
            // nothing counts as a full batch before a config is loaded.
            val batchSize = AppConfigManager.appConfiguration?.config?.telemetry?.batchSize ?: return false
            // A missing or non-numeric count reads as 0. With batchSize 20, a count of "20" gives
            // true, "19" gives false and "abc" gives false.
            val count = EncryptedPrefs.getEncryptedString(preferenceHandler, "value_of_audit_count")?.toIntOrNull() ?: 0
            return count >= batchSize
        }

    override fun sendTelemetry(txnId: String) {
        // The transaction id also serves as the request id passed to the token observable.
        resendTelemetry(txnId, telemetryRequest())
    }

    /** The events AnalyticsStore has stored so far. */
    fun telemetryRequest(): TelemetryRequest {
        // A missing key leaves the list null. The list type object gives Gson the element type, so
        // typed event objects are built.
        val captureEvents: List<CaptureEventData>? =
            EncryptedPrefs.getEncryptedString(preferenceHandler, "capture_array")?.let { Gson().fromJson(it, CaptureEventListType().type) }
        val transitionEvents: List<TransitionEventData>? =
            EncryptedPrefs.getEncryptedString(preferenceHandler, "transition_array")?.let { Gson().fromJson(it, TransitionEventListType().type) }
        // Absent lists become empty lists, so the request always carries both arrays.
        return TelemetryRequest(headerInfo, captureEvents ?: emptyList(), transitionEvents ?: emptyList(), null)
    }

    override fun resendTelemetry(requestId: String, request: TelemetryRequest) {
        // The body runs send on subscription. Because send blocks, the emitter ends only through
        // the handlers send passes to blockingSubscribe.
        val sending = Observable.create<TelemetryResponse> { emitter ->
            send(tokenManager.getTokenObservable(requestId), requestId, request, emitter)
        }
        // subscribeOn(io) keeps the blocking send off the caller's thread. Success is ignored
        // here, and an error reaching this subscriber is only logged.
        pendingRequests.add(
            sending.subscribeOn(Schedulers.io()).subscribe({}, { TimeFormatter.logError("Telemetry Error - " + it.message) })
        )
    }

    /** Integrity token (jws), auth token, then saveTelemetry; blocks until the post has ended. */
    fun send(jws: Observable<String>, requestId: String, request: TelemetryRequest, emitter: ObservableEmitter<TelemetryResponse>) {
        // concatMap runs each step for one item at a time, in order. The two doOn hooks fire
        // before the terminal consumers. blockingSubscribe delivers results to CallbackLambda 6
        // with the emitter, and errors to a handler that also holds the request id and the
        // request.
        jws.concatMap(IndexedFunction(CallbackLambda(5, this, requestId), 0) as Function<Any?, ObservableSource<Any?>>)
            .concatMap(IndexedFunction(IntegrityLambda(this, requestId, request, 4), 1) as Function<Any?, ObservableSource<Any?>>)
            .doOnNext(CallbackConsumer(ClearOnResultHandler(this, 0), 0))
            .doOnError(CallbackConsumer(ClearOnResultHandler(this, 1), 1))
            .blockingSubscribe(
                CallbackConsumer(CallbackLambda(6, this, emitter), 2),
                CallbackConsumer(SaveTelemetryErrorHandler(this, requestId, request, emitter), 3)
            )
    }

    /**
     * Nulling value_of_audit_count makes shouldClear read 0 afterwards. is_Data_Reset is written
     * last and unencrypted through PrefsClient, and JourneyFixture.awaitTelemetry waits for it.
     */
    override fun clearTelemetry() {
        EncryptedPrefs.putEncryptedString(preferenceHandler, "capture_array", null)
        EncryptedPrefs.putEncryptedString(preferenceHandler, "transition_array", null)
        EncryptedPrefs.putEncryptedString(preferenceHandler, "value_of_audit_count", null)
        (preferenceHandler as PrefsClient).putBoolean("is_Data_Reset", true)
    }
}
