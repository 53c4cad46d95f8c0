package com.valberio.demoapp

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

/**
 * Result callback of the launcher; kind 24 hands CoreActivity's result code and data back to the
 * app that started the launcher, then finishes it.
 */
class ResultCallback(val activity: Activity, val kind: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        activity.setResult(result.resultCode, result.data)
        activity.finish()
    }
}
