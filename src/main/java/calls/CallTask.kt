/*
 * Wraps the repository's callback send as an ObservableOnSubscribe, so nothing is sent until the
 * resulting Observable is subscribed.
 */
package calls

import callback.CallbackRepository
import `in`.gov.valberio.network.endpoints.callbackurl.CallbackResOnlineJourney
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Kind 9: the callback of the online journey (CoreViewUpdater), run where it is subscribed.
 */
class CallTask(
    private val repository: CallbackRepository,
    private val requestXml: String,
    private val outputResp: String,
    private val kind: Int
) : ObservableOnSubscribe<CallbackResOnlineJourney> {
    override fun subscribe(emitter: ObservableEmitter<CallbackResOnlineJourney>) {
        // blockingSubscribe holds the subscribing thread until the send finishes, and relays each
        // response, the error and completion to emitter. tryOnError does not throw if the
        // downstream has already gone.
        repository.sendCallback(requestXml, outputResp).blockingSubscribe(
            { emitter.onNext(it) },
            { emitter.tryOnError(it) },
            { emitter.onComplete() }
        )
    }
}
