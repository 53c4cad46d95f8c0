/*
 * One shared Runnable whose run does nothing.
 */
package app.mlkit;

public final class NoOpRunnable implements Runnable {
    public static final NoOpRunnable instance = new NoOpRunnable();

    @Override
    public final void run() {
    }
}
