package errorcallbacks

import io.reactivex.ObservableEmitter
import kotlin.jvm.internal.Lambda

/**
 * Fails the emitter with the throwable; tryOnError does not throw once the subscriber has gone.
 */
class EmitterFailureCallback(val emitter: ObservableEmitter<Any>, val kind: Int) : Lambda<Unit>(1), (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        emitter.tryOnError(throwable)
    }
}
