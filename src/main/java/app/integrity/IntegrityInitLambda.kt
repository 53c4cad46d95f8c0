/*
 * Handles parts of the Play Integrity request, chosen by classId. Kind 0 stores the decrypted
 * nonce on TokenManager and reports step 2/5. It then returns an Observable that runs EmitterTask
 * 16 with the integrity client and nonce, traced under a timestamped key. Kind 1 emits an
 * IntegrityTokenResponse's token as the single item and completes the emitter. Kind 2 starts the
 * trace for that key when the Observable is subscribed.
 */
package app.integrity

import actions.EmitterErrorConsumer
import app.facematch.CallbackConsumer
import `in`.gov.valberio.network.models.nonce.NonceDecryptedResponse
import telemetry.analytics.AnalyticsEventFactory
import telemetry.analytics.TraceManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import progress.ProgressReporter
import com.google.android.play.core.integrity.IntegrityTokenResponse
import app.facematch.task.EmitterTask

internal class IntegrityInitLambda(private val target: Any?, private val classId: Int) : (Any?) -> Any? {
    override fun invoke(obj: Any?): Any? =
        when (classId) {
            0 -> {
                val nonceResponse = obj as NonceDecryptedResponse
                val config = target as TokenManager

                config.nonceResponse = nonceResponse
                ProgressReporter.report("Initialising Step: 2/5")
                // With a null nonce, let yields null, and that null is what invoke returns.
                nonceResponse.nonce?.let { nonce ->
                    val key = "playIntegrityTime-${System.currentTimeMillis()}"
                    Observable.create(
                        EmitterTask(
                            16,
                            config.integrityClient,
                            nonce,
                        ),
                    ).doOnSubscribe(
                        CallbackConsumer(
                            IntegrityInitLambda(
                                key,
                                2,
                            ),
                            23,
                        ),
                    )
                        .doOnTerminate(EmitterErrorConsumer(key, 3))
                }
            }

            1 -> {
                val callback = obj as IntegrityTokenResponse
                val emitter = target as ObservableEmitter<Any?>

                emitter.onNext(callback.token())
                emitter.onComplete()
            }

            else -> {
                val disposable = obj as Disposable
                val tracer = AnalyticsEventFactory.traceManager

                val key = target as String
                (tracer as TraceManager).startTrace(key)
                Unit
            }
        }
}
