package app.runtime;

/**
 * Told how the SDK session's start ended: onReady() when it is ready, onFailure(e) when it failed.
 */
public interface ResultCallback {
    void onReady();

    void onFailure(Exception exception);
}
