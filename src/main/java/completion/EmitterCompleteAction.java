/*
 * An RxJava Action that ends an ObservableEmitter. Pass it as an upstream's completion handler so
 * the wrapped emitter's subscribers receive onComplete.
 */
package completion;

import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Action;

/**
 * Completes the emitter when the upstream it forwards completes.
 */
public final class EmitterCompleteAction implements Action {
    public final ObservableEmitter emitter;
    public final int kind;

    public EmitterCompleteAction(ObservableEmitter emitter, int kind) {
        this.emitter = emitter;
        this.kind = kind;
    }

    @Override
    public final void run() {
        emitter.onComplete();
    }
}
