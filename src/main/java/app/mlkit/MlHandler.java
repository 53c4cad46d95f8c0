/*
 * Lazily creates, under a shared lock, a single handler bound to its own background thread. It
 * also offers a helper that hands a callable to an executor and returns a task for the outcome.
 */
package app.mlkit;

import android.os.HandlerThread;
import android.os.Looper;

import c6.q_2;

import java.util.concurrent.Callable;

public final class MlHandler {
    public static final Object lock = new Object();
    public static MlHandler instance;
    public u5.e_2 handler;

    public static MlHandler getInstance() {
        synchronized (lock) {
            if (instance == null) {
                // The thread must be started before getLooper, which waits until the looper
                // exists; nothing in this class quits the thread.
                HandlerThread handlerThread = new HandlerThread("MLHandler", 9);
                handlerThread.start();
                Looper looper = handlerThread.getLooper();
                MlHandler mlHandler = new MlHandler();
                mlHandler.handler = new u5.e_2(looper);
                instance = mlHandler;
            }
            return instance;
        }
    }

    /**
     * Returns the task of a new completion source at once. The h.j_2 runnable, in mode 22, carries
     * the callable and that source to h9.l_2.INSTANCE.
     */
    public static q_2 runInBackground(Callable callable) {
        c6.h_2 taskCompletionSource = new c6.h_2();
        h.j_2 task = new h.j_2(callable, taskCompletionSource, 22);
        h9.l_2.INSTANCE.execute(task);
        return taskCompletionSource.a;
    }
}
