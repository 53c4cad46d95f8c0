package app.network

import io.reactivex.ObservableEmitter

/** Runs one of several bundled tasks on [value], chosen by [kind]. */
class ConnectionTask(val value: Any?, val kind: Int) : () -> Any? {

    fun perform() {
        when (kind) {
            4 -> {
                // Emits a single true, then completes the stream.
                val emitter = value as ObservableEmitter<Any?>
                emitter.onNext(true)
                emitter.onComplete()
            }
        }
    }

    /**
     * Kind 4 runs perform and returns Unit.
     */
    override fun invoke(): Any? = when (kind) {
        4 -> {
            perform()
            Unit
        }
        else -> null
    }
}
