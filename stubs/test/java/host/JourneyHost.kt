package host

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import app.integrity.TokenManager
import app.journey.ApiCaller
import app.mellanix.callbacks.GuidanceFragment
import com.valberio.demoapp.FaceAuthActivity
import com.valberio.facedetection.FaceAuthPreviewActivity
import `in`.gov.valberio.core.CoreActivity
import `in`.gov.valberio.mellanix.R
import `in`.gov.valberio.network.NetworkActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Stands in, host side, for Android's activity manager, for the device's user and for the caller
 * app: grants the camera permission, starts the launcher with the caller's action and request,
 * builds each activity the app starts and hands its result back to the activity that started it,
 * answers the face guide, draws each camera frame of the capture screen, and returns the
 * launcher's result. The main looper's clock moves with real time, so the app's delays, its camera
 * frames and its background threads keep pace.
 *
 * A try behind the gates (no Play Integrity on the simulated device) sets [jws], handed to the
 * token repository once NetworkActivity has built it. [answer] and [beforeResult] let a test answer
 * a started screen or act when a screen finishes; [shotsDir] receives a PNG of each screen shown.
 */
class JourneyHost(
    private val jws: String? = null,
    private val proceedOnGuide: Boolean = true,
    private val answer: (Intent) -> Pair<Int, Intent?>? = { null },
    private val beforeResult: (Activity) -> Unit = {},
    private val shotsDir: File? = null,
    private val timeoutMillis: Long = 120_000,
) {
    class Result(val resultCode: Int, val data: Intent?)

    private class Screen(val controller: ActivityController<out Activity>, val startIntent: Intent?)

    private val screens = ArrayDeque<Screen>()
    private var shots = 0
    private var guideAnswered = false
    private var shownScreen = ""
    private var seenScreen = ""
    private var seenTicks = 0

    fun run(action: String, request: String?): Result {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The device's network reaches the internet (here, the stand-in server).
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        val intent = Intent(action).setClassName(app, FaceAuthActivity::class.java.name)
        request?.let { intent.putExtra("request", it) }
        show(Robolectric.buildActivity(FaceAuthActivity::class.java, intent), null)
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < deadline) {
            tick()
            val top = screens.last()
            val activity = top.controller.get()
            val started = shadowOf(activity).nextStartedActivityForResult
            if (started != null) {
                val answered = answer(started.intent)
                if (answered != null) {
                    shadowOf(activity).receiveResult(started.intent, answered.first, answered.second)
                } else {
                    top.controller.pause().stop()
                    @Suppress("UNCHECKED_CAST")
                    val type = Class.forName(started.intent.component!!.className) as Class<Activity>
                    show(Robolectric.buildActivity(type, started.intent), started.intent)
                }
                continue
            }
            if (activity.isFinishing) {
                // A screen with content that finishes before it settled is shot as it finishes.
                val screen = screenOf(activity)
                if (screen != shownScreen && activity.findViewById<ViewGroup>(android.R.id.content).childCount > 0) shoot(activity, screen)
                if (activity is NetworkActivity && jws != null) {
                    TokenManager.storeToken(ApiCaller.pidCaptureTask.txnRepository as TokenManager, jws, 600)
                }
                beforeResult(activity)
                screens.removeLast()
                val finished = shadowOf(activity)
                if (screens.isEmpty()) {
                    return Result(finished.resultCode, finished.resultIntent)
                }
                val parent = screens.last()
                shadowOf(parent.controller.get()).receiveResult(top.startIntent, finished.resultCode, finished.resultIntent)
                top.controller.pause().stop().destroy()
                parent.controller.restart().resume()
                continue
            }
            shootWhenSettled(activity)
            if (activity is FaceAuthPreviewActivity) {
                CaptureHost.drawIfNewFrame(activity)
            }
            if (activity is CoreActivity) {
                answerGuide(activity)
            }
        }
        throw IllegalStateException("no result within $timeoutMillis ms; last screen " + screens.last().controller.get())
    }

    /** Plays the user on the face guide: accepts the terms and proceeds, or cancels. */
    private fun answerGuide(activity: CoreActivity) {
        val guide = activity.supportFragmentManager.fragments.filterIsInstance<GuidanceFragment>().firstOrNull()
        // Answered once the guide has been on screen (and in its picture).
        if (guideAnswered || guide == null || !guide.isResumed || shownScreen != screenOf(activity)) return
        guideAnswered = true
        val root = guide.requireView()
        if (proceedOnGuide) {
            root.findViewById<CheckBox>(R.id.cbTerms).isChecked = true
            root.findViewById<View>(R.id.btnProceed).performClick()
        } else {
            root.findViewById<View>(R.id.btnCancel).performClick()
        }
    }

    private fun show(controller: ActivityController<out Activity>, startIntent: Intent?) {
        screens.addLast(Screen(controller, startIntent))
        controller.setup()
    }

    /** Runs what is due on the main looper and lets 10 ms pass, on its clock and in real time. */
    private fun tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }

    /** What the screen shows: the visible views with their texts. */
    private fun screenOf(activity: Activity): String {
        val out = StringBuilder(activity.javaClass.name)
        fun walk(view: View) {
            if (!view.isShown) return
            out.append('|').append(view.javaClass.simpleName).append(view.id)
            if (view is TextView) out.append(':').append(view.text)
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out.toString()
    }

    /** Shoots a screen once what it shows has stayed the same for 100 ms. */
    private fun shootWhenSettled(activity: Activity) {
        val screen = screenOf(activity)
        if (screen != seenScreen) {
            seenScreen = screen
            seenTicks = 0
        } else if (++seenTicks == 10 && screen != shownScreen) {
            shoot(activity, screen)
        }
    }

    /** Writes the screen of activity as NN-Name.png into shotsDir. */
    private fun shoot(activity: Activity, screen: String) {
        shownScreen = screen
        val dir = shotsDir ?: return
        if (activity.window.decorView.width == 0) return
        val bitmap = CaptureHost.drawWindow(activity)
        dir.mkdirs()
        val file = File(dir, String.format("%02d-%s.png", ++shots, activity.javaClass.simpleName))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
