package emittercallbacks

import io.reactivex.ObservableEmitter
import kotlin.jvm.internal.Lambda

/**
 * Passes a value on to the emitter, then completes it: subscribers that act only on onNext still
 * see the success.
 */
class EmitterSuccessCallback(val emitter: ObservableEmitter<Any>, val kind: Int) : Lambda<Unit>(1), (Any) -> Unit {
    override fun invoke(value: Any) {
        emitter.onNext(value)
        emitter.onComplete()
    }
}
