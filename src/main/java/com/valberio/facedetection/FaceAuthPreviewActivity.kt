/*
 * Runs the camera preview screen for a face capture session. onCreate reads session details from
 * intent extras, builds PreviewBinding over the inflated layout, chooses the lens, starts loading
 * the camera provider through PreviewViewModel, starts or reuses the SessionManager, and posts a
 * 30-second timeout task. Each onResume calls bindCamera, whose provider listener runs
 * PreviewActionTask on the main thread, and onPause and onDestroy release the face detector. The
 * public fields hold state shared with helper objects constructed with this activity, such as
 * PreviewActionTask, PreviewResultHandler and SessionStartCallback. The facing toggle changes lens
 * only once cameraProvider is non-null.
 */
package com.valberio.facedetection

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ToggleButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.common.annotation.KeepName
import com.valberio.facedetection.utils.BlurImageView
import com.valberio.facedetection.utils.GraphicOverlay
import androidx.camera.core.CameraSelector
import androidx.appcompat.app.AppCompatActivity
import `in`.gov.valberio.mellanix.R
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import detection.BooleanPair
import camera.CameraInitListener
import androidx.core.content.ContextCompat
import app.faceauth.preview.PreviewActionTask
import app.faceauth.preview.PreviewResultHandler
import app.faceauth.preview.CallbackAdapter
import app.runtime.SessionManager
import databinding.PreviewBinding
import androidx.camera.core.ImageCapture
import androidx.camera.core.UseCase
import app.face.FaceDetectorWrapper
import views.ViewFinder
import viewmodel.PreviewViewModel
import prefs.PrefsClient

@KeepName
class FaceAuthPreviewActivity : AppCompatActivity(), CompoundButton.OnCheckedChangeListener {
    @JvmField var faceAlignment: BooleanPair = BooleanPair(false, false)
    @JvmField var cameraProvider: ProcessCameraProvider? = null
    @JvmField var imageAnalysisUseCase: UseCase? = null
    @JvmField var faceDetector: FaceDetectorWrapper? = null
    @JvmField var isFrontCamera = false
    /**
     * Holds a CameraSelector lens constant: onCreate sets it from cameraUsage, and
     * onCheckedChanged flips it only after the new lens passes selection.
     */
    @JvmField var lensFacing = 0
    /**
     * Kept in step with lensFacing; both are replaced together in onCreate and in
     * onCheckedChanged.
     */
    @JvmField var cameraSelector: CameraSelector? = null
    @JvmField var binding: PreviewBinding? = null
    @JvmField var imageCaptureUseCase: ImageCapture? = null
    lateinit var cameraExecutor: ExecutorService
    @JvmField var focusDistance: Float? = 0.0f
    var previewViewModel: PreviewViewModel? = null
    /**
     * Set by onPause and cleared by the next onResume, which then also posts the delayed
     * PreviewActionTask; the first resume after onCreate does not post it.
     */
    var wasPaused = false
    var appVersion: String? = null
    var flavor: String? = null
    var txnId: String? = null
    var dateAndTime: String? = null
    var cameraToggle: String? = null
    var cameraUsage: String? = null
    var auaCode: String? = null
    var auaName: String? = null
    var isDebugEnabled: Boolean = false
    /**
     * Receives the message of exceptions caught in onCreate and onCheckedChanged, which are
     * recorded here instead of rethrown.
     */
    @JvmField var errorMessage = ""
    lateinit var timerHandler: Handler //timeout handling
    /**
     * Posted 30000 ms after onCreate and removed in onDestroy, so it does not run once the
     * activity is destroyed.
     */
    lateinit var timeoutRunnable: PreviewActionTask
    @JvmField var startMillis = 0L
    @JvmField var lastTickMillis = 0L
    @JvmField var pausedMillis = 0L
    var isTimerRunning = false
    @JvmField var isEyeBlinked = false
    // The preferences the caller reads the captured image (keyFullImage) from
    @JvmField var preferences: PrefsClient? = null

    companion object {
        const val INITIAL_STATE: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // startMillis marks creation time; lastTickMillis and pausedMillis are reset to 0 here and
        // not updated elsewhere in this class.
        startMillis = System.currentTimeMillis()
        lastTickMillis = 0L
        pausedMillis = 0L
        // Keeps the screen on and sets this window's brightness to full; the attributes are edited
        // in place and then passed back, since LayoutParams changes take effect only through
        // setAttributes.
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            attributes.apply {
                screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
                setAttributes(this)
            }

        }

        // A missing extra leaves its field null; auaCode, auaName and cameraUsage are later
        // dereferenced with !!, so the caller must supply all three.
        appVersion = intent.getStringExtra("AppVersion")
        flavor = intent.getStringExtra("Flavor")
        txnId = intent.getStringExtra("TxnId")
        dateAndTime = intent.getStringExtra("DateAndTime")
        // The key is "isDebugEnable", not the field name; an absent extra yields false.
        isDebugEnabled = intent.getBooleanExtra("isDebugEnable", false)
        cameraToggle = intent.getStringExtra("cameraToggle")
        cameraUsage = intent.getStringExtra("cameraUsage")
        auaCode = intent.getStringExtra("auaCode")
        auaName = intent.getStringExtra("auaName")
        preferences = PrefsClient(this)


        val rootView = layoutInflater.inflate(R.layout.activity_face_auth_preview, null, false)

        // Looks up a child of the inflated layout and fails on the first one that is missing
        fun <T : View> requireView(id: Int): T {
            val found: View? = ViewFinder.findChildViewById(rootView, id)
            @Suppress("UNCHECKED_CAST")
            return found as T? ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(id)
            )
        }

        // appIconIv, greeting and view_overlay are required to exist but not kept; PreviewBinding
        // receives the other eleven views.
        requireView<ImageView>(R.id.appIconIv)
        val appNameView = requireView<AppCompatTextView>(R.id.appNameTv)
        val appVersionView = requireView<AppCompatTextView>(R.id.appVersionTv)
        val facingSwitchView = requireView<ToggleButton>(R.id.facing_switch)
        val graphicOverlay = requireView<GraphicOverlay>(R.id.graphic_overlay)
        requireView<AppCompatTextView>(R.id.greeting)
        val previewView = requireView<PreviewView>(R.id.preview_view_front)
        val progressBar = requireView<ProgressBar>(R.id.progressBar)
        val appInfoView = requireView<AppCompatTextView>(R.id.tv_app_info)
        val auaDetailsView = requireView<AppCompatTextView>(R.id.tv_aua_details)
        val dateTimeView = requireView<AppCompatTextView>(R.id.tv_date_time)
        val txnIdView = requireView<AppCompatTextView>(R.id.tv_txn_Id)
        val distanceView = requireView<AppCompatTextView>(R.id.txtDistance)
        requireView<BlurImageView>(R.id.view_overlay)

        val rootLayout = rootView as ConstraintLayout
        binding = PreviewBinding(
            rootLayout, appNameView, appVersionView, facingSwitchView, graphicOverlay,
            previewView, progressBar, appInfoView, auaDetailsView, dateTimeView, txnIdView, distanceView
        )
        setContentView(rootLayout)

        //Version Info
        val debug = if (isDebugEnabled) "d" else ""
        // For example appVersion "1.3.1" with debug on and flavor "staging" gives "v1.3.1d s",
        // while flavor "prod" with debug off gives "v1.3.1"; a null flavor prints as " null".
        val flavorAlpha = if (flavor == "prod") "" else " ${flavor?.get(0)}"
        val version = "v$appVersion$debug$flavorAlpha"
        val txnIdStr = "Txn ID: $txnId"
        binding?.apply {
            tvAppInfo.text = version
            tvTxnId.text = txnIdStr
            tvDateTime.text = dateAndTime
        }



        //setting AUA information
        // shows "name || code" when both are set, otherwise the code when set, otherwise the name
        if (auaCode!!.isNotEmpty() && auaName!!.isNotEmpty()) {
            val aua = "$auaName || $auaCode"
            binding?.tvAuaDetails?.text = aua
            binding?.tvAuaDetails?.visibility = View.VISIBLE
        } else if (auaCode!!.isNotEmpty()) {
            binding?.tvAuaDetails?.text = auaCode
            binding?.tvAuaDetails?.visibility = View.VISIBLE
        } else {
            binding?.tvAuaDetails?.text = auaName
            // This branch also runs when both are empty, leaving the view visible with empty text.
            binding?.tvAuaDetails?.visibility = View.VISIBLE
        }

        // Only "B" selects the back lens; every other value, empty included, selects the front
        // one. The toggle is hidden only when cameraUsage is set and cameraToggle is "N".
        if (cameraUsage!!.isNotEmpty()) {
            if (cameraToggle == "N") {
                // INVISIBLE rather than GONE, so the toggle keeps its space in the layout.
                binding?.facingSwitch?.visibility = View.INVISIBLE
            }

            lensFacing = when (cameraUsage) {
                "B" -> CameraSelector.LENS_FACING_BACK
                "F" -> CameraSelector.LENS_FACING_FRONT
                else -> CameraSelector.LENS_FACING_FRONT
            }
        } else {
            lensFacing = CameraSelector.LENS_FACING_FRONT
        }

        cameraExecutor = Executors.newSingleThreadExecutor()
        // requireLensFacing inside apply sets the filter, so the built selector matches only the
        // chosen lens.
        cameraSelector = CameraSelector.Builder()
            .apply { requireLensFacing(lensFacing) }.build()
        // A failure here is only recorded in errorMessage; onCreate continues.
        try {
            supportActionBar?.apply {
                hide()
            }
        } catch (e: Exception) {
            errorMessage = e.message.toString()
        }

        binding?.facingSwitch?.setOnCheckedChangeListener(this)

        // The view-model is held by this activity's ViewModelStore, so the same instance, with its
        // cameraProviderLive, survives a configuration change.
        previewViewModel = ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(PreviewViewModel::class.java)
        previewViewModel?.let {
            // The provider future is requested only once per view-model; after recreation the
            // existing LiveData is reused and only a new observer is attached.
            if (it.cameraProviderLive == null) {
                it.cameraProviderLive = MutableLiveData()
                val app = it.app
                val providerFuture = ProcessCameraProvider.getInstance(app)
                providerFuture.addListener(CameraInitListener(8, it, providerFuture), ContextCompat.getMainExecutor(app))
            }
            // Both observers are bound to this activity's lifecycle, so they are removed on
            // destruction and added again by each onCreate.
            it.cameraProviderLive!!.observe(this, CallbackAdapter(PreviewResultHandler(this, 0), 0))
        }
        previewViewModel?.processingResult?.observe(this, CallbackAdapter(PreviewResultHandler(this, 1), 1))

        val sessionCallback =
            SessionStartCallback(this, 0)
        // Creation and initialization happen under the class lock. If initialization has already
        // finished, sessionCallback.onReady() runs instead of initializing again. The nested lock is
        // re-entrant.
        synchronized(SessionManager::class.java) {
            if (SessionManager.instance == null) {
                SessionManager.instance = SessionManager(application)
                SessionManager.initialize(appVersion, flavor, sessionCallback)
            } else {
                val initialized: Boolean
                synchronized(SessionManager::class.java) {
                    initialized = SessionManager.isInitialized
                }
                if (initialized) {
                    // Already initialized: the callback runs at once, on the main thread and still
                    // inside the lock.
                    sessionCallback.onReady()
                } else {
                    SessionManager.initialize(appVersion, flavor, sessionCallback)
                }
            }
        }

        binding?.appNameTv?.text = getString(R.string.title_name)
        // Shows the bare version, without the debug and flavor markers used in tvAppInfo.
        binding?.appVersionTv?.text = "v$appVersion"

        val backPressedCallback = CaptureBackCallback(this, 1)
        // Added with this activity as lifecycle owner, so the callback is active only while the
        // activity is started and is removed when it is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        // Start timeout handler
        timerHandler = Handler(Looper.getMainLooper())
        timeoutRunnable = PreviewActionTask(this, 2)
        // The countdown starts at creation and is not stopped by onPause; only onDestroy cancels
        // it.
        timerHandler.postDelayed(timeoutRunnable, 30000)


    }

    override fun onDestroy() {
        super.onDestroy()
        faceDetector?.release()
        cameraExecutor.shutdown()
        timerHandler.removeCallbacks(timeoutRunnable)
    }

    override fun onPause() {
        super.onPause()
        wasPaused = true
        faceDetector?.release()
    }

    override fun onResume() {
        super.onResume()
        binding?.overlay?.let {
            // setActive(false) runs under the overlay's drawLock, serializing it with other
            // holders of that lock; postInvalidate then requests a redraw and may be called off
            // the main thread.
            synchronized(it.drawLock) {
                GraphicOverlay.setActive(false)
            }
            it.postInvalidate()
        }
        if (wasPaused) {
            wasPaused = false
            Handler(Looper.getMainLooper()).postDelayed(
                PreviewActionTask(this, 1), 500
            )  //To delay 500 milliseconds

        }

        bindCamera()

    }

    /**
     * Fetches the process-wide camera provider and runs PreviewActionTask on the main thread when
     * it is ready, so lensFacing and cameraSelector must be set before calling it.
     */
    fun bindCamera() {
        ProcessCameraProvider.getInstance(this).addListener(PreviewActionTask(this, 0), ContextCompat.getMainExecutor(this))
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        //cameraProvider is not initialised
        if (cameraProvider == null) {
            return
        }
        // Toggles between front and back; any lensFacing other than front becomes front.
        var newLensFacing = CameraSelector.LENS_FACING_FRONT
        if (lensFacing == newLensFacing) {
            newLensFacing = CameraSelector.LENS_FACING_BACK
        }
        val newCameraSelector = CameraSelector.Builder().apply { requireLensFacing(newLensFacing) }.build()

        try {
            // The selector throws when no available camera matches the requested lens
            try {
                // select() serves only as a check and its result is dropped; on failure the method
                // returns before any state changes.
                newCameraSelector.select(cameraProvider!!.mCameraX.mCameraRepository.cameras)
            } catch (e: IllegalArgumentException) {
                return
            }
            // State is committed only after the check passes, and the old detector is released
            // before the rebind is requested.
            lensFacing = newLensFacing
            cameraSelector = newCameraSelector
            faceDetector?.release()
            bindCamera()
        } catch (e: CameraInfoUnavailableException) {
            errorMessage = e.message.toString()
        }
    }


}
