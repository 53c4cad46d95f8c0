/*
 * Runs tasks through a delegate executor in one of two modes fixed by the constructor. Mode 0 runs
 * tasks one at a time in submission order: execute wraps each task so its completion calls
 * scheduleNext, and a task is handed over at once only when nothing is active. Mode 1 forwards
 * each task straight to the delegate. The lock, queue and active fields hold different objects in
 * each mode.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

import app.cancellation.Availability;
import app.cancellation.ErrorHandler;
import app.executor.ExecutorService2;

public final class SerialExecutor implements Executor {
    public final int mode;
    public final Executor delegate;
    public final Object lock;
    public final Object queue;
    /**
     * In mode 0 this is the wrapper the delegate currently holds, or null when idle; in mode 1 it
     * holds the ErrorHandler.
     */
    public Object active;

    public SerialExecutor(ExecutorService2 executor) {
        this.mode = 0;
        this.lock = new Object();
        this.queue = new ArrayDeque();
        this.delegate = executor;
    }

    public SerialExecutor(Executor executor, Availability availability, Availability availability2, ErrorHandler errorHandler) {
        this.mode = 1;
        this.delegate = executor;
        this.lock = availability;
        this.queue = availability2;
        this.active = errorHandler;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                synchronized (this.lock) {
                    ((Queue) this.queue).add(new RunnableTask(0, this, runnable));
                    // Example: submitting A then B while idle hands A over at once; B waits in the
                    // queue until A's wrapper finishes and calls scheduleNext.
                    if (((Runnable) this.active) == null) {
                        scheduleNext();
                    }
                }
                return;
            default:
                Executor executor = this.delegate;
                Availability availability = (Availability) this.lock;
                Availability availability2 = (Availability) this.queue;
                ErrorHandler errorHandler = (ErrorHandler) this.active;
                try {
                    executor.execute(runnable);
                    return;
                } catch (RuntimeException e) {
                    // A rejected task cancels when cancellation was requested, otherwise reports the failure.
                    if (availability.isCancelled()) {
                        availability2.cancel();
                    } else {
                        errorHandler.onError(e);
                    }
                    throw e;
                }
        }
    }

    public final void scheduleNext() {
        synchronized (this.lock) {
            Runnable runnable = (Runnable) ((Queue) this.queue).poll();
            // Polling an empty queue stores null, marking the executor idle so the next execute
            // starts the delegate again.
            this.active = runnable;
            if (runnable != null) {
                this.delegate.execute((Runnable) this.active);
            }
        }
    }
}
