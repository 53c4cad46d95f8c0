package app.runtime;

import androidx.fragment.app.k_2;

public final class FailureNotifier implements Runnable {

    public final int kind;
    public final ResultCallback callback;
    public final Exception exception;

    public FailureNotifier(ResultCallback callback, Exception exception, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public final void run() {
        // Every kind delivers the exception the same way. The callback must be a k_2, or the cast
        // throws ClassCastException.
        switch (kind) {
            case 0:
                ((k_2) callback).onFailure(exception);
                break;
            default:
                ((k_2) callback).onFailure(exception);
                break;
        }
    }
}
