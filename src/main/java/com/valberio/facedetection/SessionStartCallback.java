package com.valberio.facedetection;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.runtime.FailureNotifier;
import app.runtime.ResultCallback;

/**
 * One class for several small roles, chosen by kind and owner. As the SDK session's callback: kind 0 is the
 * preview screen's (the session's result is read when the liveness check runs, so nothing changes here; a
 * failure is logged), kind 1 wraps another callback and hands the result on to it on the main thread.
 */
public final class SessionStartCallback implements ResultCallback {
    public final Object owner;
    public final int kind;

    public SessionStartCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onReady() {
        if (kind == 1) {
            SessionStartCallback callback = (SessionStartCallback) owner;
            new Handler(Looper.getMainLooper()).post(callback::onReady);
        }
    }

    @Override
    public void onFailure(Exception exception) {
        if (kind == 1) {
            new Handler(Looper.getMainLooper()).post(new FailureNotifier((SessionStartCallback) owner, exception, 0));
        } else {
            Log.e("FaceAuthenticateSdk", "Initialisation failed: " + exception.getMessage());
        }
    }
}
