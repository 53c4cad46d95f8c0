package app.runtime;

import com.valberio.facedetection.SessionStartCallback;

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
        // Every kind delivers the exception the same way. The callback must be a SessionStartCallback, or the cast
        // throws ClassCastException.
        switch (kind) {
            case 0:
                ((SessionStartCallback) callback).onFailure(exception);
                break;
            default:
                ((SessionStartCallback) callback).onFailure(exception);
                break;
        }
    }
}
