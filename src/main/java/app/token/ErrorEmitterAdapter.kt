package app.token

import io.reactivex.ObservableEmitter

class ErrorEmitterAdapter(private val emitter : ObservableEmitter<*>) : Function1<Throwable, Unit>{
    override fun invoke(error: Throwable) {
        // tryOnError drops an error that comes after disposal instead of routing it to RxJavaPlugins.
        emitter.tryOnError(error)
    }
}
