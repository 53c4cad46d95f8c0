package app.runtime;

/**
 * Told how the SDK session's start ended: d() when it is ready, c(e) when it failed.
 */
public interface ResultCallback {
    void d();

    void c(Exception exception);
}
