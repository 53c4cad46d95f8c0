package app.facematch.task;

import android.app.Application;

import com.valberio.facedetection.SessionStartCallback;

import app.runtime.SessionManager;

import ml.MlConnection;

import model.LivenessModel;

/**
 * Work the SDK session runs on its own thread. Kind 7 starts the session: loads the liveness model for the
 * app version and flavor, then opens the ML connection, which the liveness check needs
 * even when the model could not be loaded (the check then reports a failed liveness).
 */
public final class DeferredCall implements Runnable {
    public final Object session;
    public final String appVersion;
    public final String flavor;
    public final SessionStartCallback callback;
    public final int kind;

    public DeferredCall(Object session, String appVersion, String flavor, SessionStartCallback callback, int kind) {
        this.session = session;
        this.appVersion = appVersion;
        this.flavor = flavor;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        SessionManager sessionManager = (SessionManager) session;
        Exception failure = null;
        try {
            MlConnection.livenessModel = new LivenessModel((Application) sessionManager.application, appVersion, flavor);
        } catch (Exception e) {
            MlConnection.livenessModel = null;
            failure = e;
        }
        synchronized (SessionManager.class) {
            SessionManager.isInitialized = failure == null;
        }
        MlConnection.connection = sessionManager;
        if (failure == null) {
            callback.onReady();
        } else {
            callback.onFailure(failure);
        }
    }
}
