package app.runtime;

import android.os.Handler;
import android.os.Looper;

import com.valberio.facedetection.SessionStartCallback;

import app.facematch.task.DeferredCall;

/**
 * The face-authentication SDK session: created once per process, then started with the app version and flavor,
 * which loads the liveness model on a worker thread (see DeferredCall kind 7). This is the session role of the
 * merged class ProtoWriterAdapter, which stays out of the build.
 */
public class SessionManager {
    public Object application;

    public static SessionManager instance;

    public static boolean isInitialized;

    public SessionManager(Object application) {
        this.application = application;
    }

    public static void initialize(String appVersion, String flavor, SessionStartCallback callback) {
        try {
            // The thread runs the call without this try, so only failures while setting it up
            // reach the main-looper notifier.
            SessionStartCallback wrappedCallback = new SessionStartCallback(callback, 1);
            new Thread(new DeferredCall(instance, appVersion, flavor, wrappedCallback, 7)).start();
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(new FailureNotifier(callback, e, 0));
        }
    }
}
