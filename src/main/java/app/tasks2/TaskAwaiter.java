/*
 * Blocks the calling thread until a task settles or a short time passes, then turns the task's
 * state into its result or an exception.
 */
package app.tasks2;

import android.os.Looper;

import c6.q_2;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class TaskAwaiter {
    public static final ExecutorService continuationExecutor = x5.z4_2.b("awaitEvenIfOnMainThread task continuation executor");

    // Waits a bounded time for the task, shorter on the main thread.
    public static Object await(q_2 task) throws InterruptedException, TimeoutException {
        CountDownLatch latch = new CountDownLatch(1);
        d8.c_2 scheduler = new d8.c_2(latch, 23);
        // The listener is registered on the dedicated executor rather than the calling thread, so
        // it does not depend on the thread that is waiting here.
        task.c(continuationExecutor, scheduler);
        // The main thread waits at most 3 seconds and any other thread at most 4. The latch's own
        // result is ignored, so the checks below decide the outcome.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            latch.await(3L, TimeUnit.SECONDS);
        } else {
            latch.await(4L, TimeUnit.SECONDS);
        }
        // The order decides the outcome. A successful task returns its result, and a cancelled one
        // throws CancellationException. When i() is true, the error from d() is wrapped in
        // IllegalStateException; a task still in any other state throws TimeoutException.
        if (task.f()) {
            return task.e();
        } else if (task.d) {
            throw new CancellationException("Task is already canceled");
        } else {
            if (task.i()) {
                throw new IllegalStateException(task.d());
            }
            throw new TimeoutException();
        }
    }
}
