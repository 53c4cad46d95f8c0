package com.valberio.facedetection;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;

/**
 * The back-button handler of the capture screen (kind 1): cancels the capture and finishes, so the caller sees
 * RESULT_CANCELED and reports that the user aborted.
 */
public final class CaptureBackCallback extends OnBackPressedCallback {
    public final Activity activity;
    public final int kind;

    public CaptureBackCallback(Activity activity, int kind) {
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
