package app.token2

import io.reactivex.ObservableEmitter

class ErrorEmitterAdapter(private val emitter : ObservableEmitter<*>) : Function1<Throwable, Unit>{
    override fun invoke(p1: Throwable) {
        // onError, unlike tryOnError, routes errors after disposal to RxJavaPlugins.
        emitter.onError(p1)
    }
}
