package app.base;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A task that keeps the subscriptions it starts, so they can be disposed together.
 */
public abstract class BaseTask {
    public final int kind;
    public final CompositeDisposable disposables = new CompositeDisposable();

    public BaseTask(int kind) {
        this.kind = kind;
    }
}
