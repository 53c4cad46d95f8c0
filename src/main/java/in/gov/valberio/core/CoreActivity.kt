/*
 * Drives one journey for the caller's intent action, one asynchronous step after another. onCreate
 * parses the request, sets journeyTxnId and hands off to CoreStepRunner. Later steps start
 * sub-screens through previewResultLauncher and resume in onModuleResult, which picks the next
 * step from the result code: configuration and token, the security checks, then capture or local
 * face match. The mutable fields carry state between these steps, so each must be set before the
 * step that reads it. Errors raised here go through handleException into showResult, which chooses
 * how CoreViewUpdater returns the response.
 */
package `in`.gov.valberio.core

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AppCompatActivity
import app.capture.PidCaptureTask
import app.core.AppInfo
import app.core.handlers.CallbackLambda
import app.dallavan.CaptureMode
import app.dallavan.DallaVanActions
import app.facecheck.IntegrityLambda
import app.facematch.AnalyticsHandler
import app.facematch.CallbackConsumer
import app.facematch.LocalFaceMatchErrorCallback
import app.facematch.NoOpCertProvider
import app.facematch.RequestValidator
import app.facematch.SignatureVerifier
import app.facematch.SuccessCallback
import app.facematch.VerifierConfig
import app.facematch.task.EmitterTask
import app.journey.ApiCaller
import app.mellanix.callbacks.CoreActionHandler
import app.mellanix.callbacks.CoreResponseHandler
import app.mellanix.callbacks.CoreStepRunner
import app.mellanix.callbacks.CoreViewUpdater
import app.mellanix.callbacks.GuidanceFragment
import app.network.ConnectionTask
import app.config.AppConfigManager
import app.signing.CompatHelper
import app.util.DateFormatter
import com.google.gson.Gson
import com.valberio.facedetection.FaceAuthPreviewActivity
import databinding.ActivityCoreBinding
import db.ErrorInfo
import facematch.FaceMatchHandler
import facematch.FaceMatcher
import `in`.gov.valberio.core.localFaceMatch.models.LocalFaceMatchDetails
import `in`.gov.valberio.core.localFaceMatch.models.facelandmark.LandMark
import `in`.gov.valberio.mellanix.R
import `in`.gov.valberio.network.NetworkActivity
import `in`.gov.valberio.network.models.createPid.CaptureRequest
import `in`.gov.valberio.network.models.createPid.CaptureResponse
import `in`.gov.valberio.network.models.localfacematch.DocumentSlot
import `in`.gov.valberio.network.models.localfacematch.LocalFaceMatchRequest
import `in`.gov.valberio.network.models.localfacematch.LocalFaceMatchResponse
import `in`.gov.valberio.security.SecurityActivity
import `in`.gov.valberio.utility.errors.ErrorInformation
import `in`.gov.valberio.utility.errors.GenericException
import `in`.gov.valberio.utility.utils.CustomBuildConfig
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import prefs.PrefsClient
import prefs.PrefsMode
import shared.LocalFaceMatcher
import telemetry.analytics.AnalyticsEventFactory
import telemetry.analytics.AnalyticsStore
import telemetry.analytics.CaptureState
import ui.permissions.PermissionRequester
import ui.permissions.PermissionRetryListener
import ui.permissions.SettingsOpenListener
import ui.permissions.UpdateDialogBuilder
import java.util.Date

/**
 * Runs the journey the caller asked for: update check, camera permission, network module, config
 * and token, device checks, then the capture or the local face match, and returns result 8537 with
 * the response under "core_activity_data". Every sub-screen is started through
 * previewResultLauncher, whose callback tells them apart by result code.
 */
class CoreActivity : AppCompatActivity() {
    /**
     * Set at the top of onCreate; all uses go through ?. calls.
     */
    var views: ActivityCoreBinding? = null
    /**
     * Filled from the launcher's JSON in onCreate; launchFaceAuthPreview and startJourney read it
     * afterwards.
     */
    lateinit var config: CustomBuildConfig
    var updateDialog: AlertDialog? = null
    /**
     * The journey's transaction id: txnId for capture, requestId for local face match, or the
     * current time in milliseconds for the device check. It stays null for actions that end in
     * onCreate.
     */
    var journeyTxnId: String? = null
    /**
     * Assigned by onImageCaptured.
     */
    lateinit var capturedBitmap: Bitmap
    /**
     * Assigned by onFaceCaptured from the capture screen's keyJson; reading it earlier throws.
     */
    lateinit var firstImgLandMark: LandMark
    var requestXml: String? = null
    var intentAction: String? = null
    /**
     * While false, a successful showResult with a callback URL takes the CoreViewUpdater kind 1
     * path instead of kind 0.
     */
    var isCallbackSent = false

    /** Set by NetworkActivity (ApiCaller.pidCaptureTask). */
    val onlineMatch: PidCaptureTask
        get() = ApiCaller.pidCaptureTask

    private var appUpdate: UpdateDialogBuilder? = null
    private var permissionRequester: PermissionRequester? = null
    /**
     * Set only for FACE_CAPTURE and null for every other action. launchFaceAuthPreview reads its
     * params from it and showResult reads its callBackUrl.
     */
    private var captureRequest: CaptureRequest? = null
    /**
     * Set only for LOCAL_FACE_MATCH; checkFaceMatchRequest asserts it with !!.
     */
    private var faceMatchRequest: LocalFaceMatchRequest? = null
    /**
     * Created by checkFaceMatchRequest or, failing that, by detectFace, and then reused so one
     * detector serves every image.
     */
    private var faceMatcher: FaceMatcher? = null
    /** The photo of Document1 when the request carries one document only; matched with the capture. */
    private var documentBitmap: Bitmap? = null
    /**
     * Landmark JSON of the captured face. onImageCaptured passes it to CoreActionHandler kind 9
     * once the model loads.
     */
    private var landmarkJson: String? = null
    private val apiCaller = ApiCaller()
    /**
     * Disposed in onDestroy, so pending configuration fetches and face matches stop delivering to
     * a finished activity.
     */
    val disposables = CompositeDisposable()
    /**
     * Main-thread handler for the delayed error result; onDestroy removes its pending posts.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Registered as a field initializer, before the activity reaches STARTED, as
     * registerForActivityResult requires.
     */
    val previewResultLauncher = registerForActivityResult(StartActivityForResult()) { onModuleResult(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityCoreBinding.inflate(layoutInflater)
        views = binding
        setContentView(binding.root)
        supportActionBar?.hide()

        // Either extra may be absent, in which case the value is null.
        intentAction = intent.getStringExtra("intent_action_from_aua")
        requestXml = intent.getStringExtra("request_xml_from_aua")
        // Field names of CustomBuildConfig are the contract with the launcher.
        config = Gson().fromJson(intent.getStringExtra("custom_build_config"), CustomBuildConfig::class.java)
        // Stored in AppInfo so code without a reference to this activity can read the build
        // config.
        AppInfo.config = config

        // The token request names the action in full again (TokenTask).
        DallaVanActions.actionName = intentAction?.removePrefix("in.gov.valberio.dallavan.face.")
        // Only these five strings get a mode; anything else becomes None. CHECK_LIGHTING and
        // DEVICE_INFO get a mode here but still end in the else branch below with InternalCA5.
        DallaVanActions.operation = when (intentAction) {
            "in.gov.valberio.dallavan.face.CAPTURE" -> CaptureMode.FACE_CAPTURE
            "in.gov.valberio.dallavan.face.LOCAL_FACE_MATCH" -> CaptureMode.LOCAL_FACE_MATCH
            "in.gov.valberio.dallavan.face.CHECK_LIGHTING" -> CaptureMode.CHECK_LIGHTING
            "in.gov.valberio.dallavan.face.CHECK_DEVICE" -> CaptureMode.CHECK_DEVICE
            "in.gov.valberio.dallavan.face.DEVICE_INFO" -> CaptureMode.DEVICE_INFO
            else -> CaptureMode.None
        }
        CaptureState.captureStartTime = System.currentTimeMillis()

        when (DallaVanActions.operation) {
            CaptureMode.FACE_CAPTURE -> {
                // Any parse exception becomes null, so bad XML and a failed parse both take the
                // error 100 path below.
                val request = try {
                    CaptureRequest.captureRequestFromXML(requestXml)
                } catch (e: Exception) {
                    null
                }
                if (request == null) {
                    CoreActionHandler(this, 1).invoke(
                        ErrorInformation(100, "Invalid PidOptions input. XML should strictly adhere to spec", "")
                    )
                    // Returning here skips CoreStepRunner, so no later step starts.
                    return
                }
                captureRequest = request
                journeyTxnId = request.txnId
                // An empty or absent language leaves AppInfo.language as it was.
                request.language?.takeIf { it.isNotEmpty() }?.let { AppInfo.language = it }
            }
            CaptureMode.LOCAL_FACE_MATCH -> {
                val request = try {
                    LocalFaceMatchRequest.localFaceMatchReqFromXML(requestXml)
                } catch (e: Exception) {
                    null
                }
                if (request == null) {
                    // Unlike capture, a bad local face match request ends through handleException,
                    // which answers in the LocalFaceMatchResponse format.
                    handleException(ErrorInfo.InputRequestValidationFailed)
                    return
                }
                faceMatchRequest = request
                journeyTxnId = request.requestId
                request.language?.takeIf { it.isNotEmpty() }?.let { AppInfo.language = it }
            }
            // The device check carries no request of its own, so the time names its transaction.
            CaptureMode.CHECK_DEVICE -> journeyTxnId = System.currentTimeMillis().toString()
            // No journey exists for the other actions.
            else -> {
                // Reached by CHECK_LIGHTING, DEVICE_INFO and None.
                handleException(ErrorInfo.InternalCA5)
                return
            }
        }
        // Empty when the request carried no id.
        AnalyticsEventFactory.transactionId = journeyTxnId ?: ""
        CoreStepRunner(this, 4).invoke()
    }

    override fun onDestroy() {
        // Disposed first, so Rx callbacks no longer reach the views. A disposed
        // CompositeDisposable also disposes anything added to it later.
        disposables.dispose()
        // A null token removes every pending post, including a delayed CoreViewUpdater kind 2.
        handler.removeCallbacksAndMessages(null)
        updateDialog?.dismiss()
        super.onDestroy()
    }

    /** The results of NetworkActivity, SecurityActivity and FaceAuthPreviewActivity. */
    private fun onModuleResult(result: ActivityResult) {
        val data = result.data
        // Each code belongs to one step: 6744 leads to fetchConfiguration, 2457 carries
        // SecurityActivity's JSON outcome, and 19800 carries the capture. Any other code, such as
        // RESULT_CANCELED from the capture screen's back button, ends as UserAbortedJourney.
        when (result.resultCode) {
            6744 -> fetchConfiguration()
            2457 -> {
                val outcome = Gson().fromJson(data?.getStringExtra("security_module_result"), ErrorInformation::class.java)
                onSecurityChecked(outcome)
            }
            // The capture's data intent is required; without it, !! throws.
            19800 -> onFaceCaptured(data!!)
            // The user left the capture screen and came back: capture again.
            101 -> launchFaceAuthPreview()
            102 -> handleException(ErrorInfo.AppTimeOut)
            else -> handleException(ErrorInfo.UserAbortedJourney)
        }
    }

    /** Config and token (ApiCaller.callApi), then the device checks of SecurityActivity. */
    private fun fetchConfiguration() {
        // Observable.create defers callApi until subscription. callApi receives the emitter
        // wrapped in ConnectionTask, plus a CoreActionHandler of kind 2.
        val configured = Observable.create<Any?> { emitter ->
            apiCaller.callApi(journeyTxnId ?: "", ConnectionTask(emitter, 4), CoreActionHandler(this, 2))
        }
        // Only onNext is handled, and each emitted value launches SecurityActivity. The
        // subscription is kept in disposables.
        disposables.add(configured.subscribe { launchSecurityCheck() })
    }

    private fun launchSecurityCheck() {
        val intent = Intent(this, SecurityActivity::class.java)
        // SecurityActivity receives the transaction id and the current time as formatted by
        // DateFormatter.
        intent.putExtra("transaction_id", journeyTxnId)
        intent.putExtra("app_date_time", DateFormatter.format(Date()))
        previewResultLauncher.launch(intent)
    }

    private fun onSecurityChecked(outcome: ErrorInformation) {
        // A non-zero code from the checks ends the journey with that code and message, in the
        // caller's format.
        if (outcome.errorCode != 0) {
            showResult(false, errorResponse(outcome.errorCode, outcome.errorMsg), errorInformation = outcome)
            return
        }
        when (DallaVanActions.operation) {
            CaptureMode.FACE_CAPTURE -> {
                // A request that names a callback URL must carry a signature the configuration trusts.
                val error = validateRequest(requestXml, 1)
                // Capture continues through CoreStepRunner kind 1 only when validation returns no
                // error.
                if (error != null) handleException(error) else CoreStepRunner(this, 1).invoke()
            }
            CaptureMode.LOCAL_FACE_MATCH -> checkFaceMatchRequest()
            // The device check ends here with the outcome of the checks.
            else -> showResult(true, errorResponse(outcome.errorCode, outcome.errorMsg), errorInformation = outcome)
        }
    }

    /**
     * Validates the local face match request against the configuration's certificates, then makes
     * sure each document photo holds a face before matching (two documents) or capturing (one).
     */
    private fun checkFaceMatchRequest() {
        // Never null here: LOCAL_FACE_MATCH reaches this step only after onCreate stored the
        // parsed request.
        val request = faceMatchRequest!!
        val error = validateRequest(request, 0)
        if (error != null) {
            handleException(error)
            return
        }
        val matcher = FaceMatcher(this)
        faceMatcher = matcher
        // FaceMatchHandler receives the face-found result of the photo checked below, whichever
        // branch runs.
        val onFaces = FaceMatchHandler(CoreActionHandler(this, 2), matcher, request, CoreActionHandler(this, 3), CoreStepRunner(this, 2))
        try {
            // With two documents, the first photo is checked here and the pair goes to
            // IntegrityLambda along with onFaces. With one, its photo is kept in documentBitmap so
            // onImageCaptured can match it against the live capture.
            if (request.document2 != null) {
                val documents = FaceMatcher.documentBitmaps(request)
                matcher.detectLandmarks(documents.first, IntegrityLambda(matcher, documents, onFaces, 2))
            } else {
                val document = FaceMatcher.documentBitmap(request, DocumentSlot.ONE)
                documentBitmap = document
                matcher.detectLandmarks(document, onFaces)
            }
        } catch (e: Exception) {
            // Any failure while decoding a document photo ends as InvalidFace. This covers a
            // missing document, bad Base64 and bytes that are not an image.
            handleException(ErrorInfo.InvalidFace)
        }
    }

    /**
     * RequestValidator against the configuration's certificates: mode 0 for a LocalFaceMatchRequest,
     * 1 for the capture request's XML. A document that cannot be read fails the validation.
     */
    private fun validateRequest(request: Any?, mode: Int): ErrorInfo? {
        val verifier = SignatureVerifier(CompatHelper(0), VerifierConfig(AppConfigManager.INSTANCE, NoOpCertProvider()))
        // A null result means the request passed. Any exception from validate, not only a
        // signature mismatch, becomes InputRequestValidationFailed.
        return try {
            RequestValidator(verifier, mode).validate(request)
        } catch (e: Exception) {
            ErrorInfo.InputRequestValidationFailed
        }
    }

    private fun onFaceCaptured(data: Intent) {
        logCaptureTelemetry(data)
        // The full image comes from plain preferences under keyFullImage, not from the intent; a
        // missing entry makes Base64.decode throw.
        val encodedImage = PrefsClient(this).getPreferences(PrefsMode.PLAIN).getString("keyFullImage", null)
        val imageBytes = Base64.decode(encodedImage, Base64.DEFAULT)
        // keyJson is required. Its landmarks are kept both as text, for kind 9, and parsed into
        // firstImgLandMark.
        val json = data.getStringExtra("keyJson")!!
        landmarkJson = json
        firstImgLandMark = parseLandMark(json)
        // decodeByteArray returns null for bytes it cannot decode, so kind 10 receives either a
        // bitmap or null.
        CoreActionHandler(this, 10).invoke(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size))
    }

    /** The FCLib* extras of the capture screen go into the capture telemetry record. */
    private fun logCaptureTelemetry(data: Intent) {
        val extras = data.extras
        // Accepts any Number, so Int, Long and Float extras all convert. A missing key or a value
        // of another type gives null.
        fun number(key: String) = extras?.get(key) as? Number
        // Positional telemetry call. Only the camera, the FCLib durations, counts, versions, focus
        // distance and liveness score, and the transaction id are filled; every other slot is
        // null.
        CompatHelper.logCaptureEvent(
            data.getStringExtra("CameraUsed"), null, null, null, null, null, null, null, null, null, null,
            null, null, null, null,
            number("FCLibDurationTotal")?.toLong(), number("FCLibDurationLiveness")?.toLong(),
            number("FCLibCountFaceDet")?.toLong(), number("FCLibCountBlink")?.toLong(),
            data.getStringExtra("FCLibVersionMLKit"), data.getStringExtra("FCLibVersionLiveness"),
            number("FCLibFocusDistance")?.toFloat(), number("FCLibLivenessScore")?.toFloat(),
            null, null, null, null, null, journeyTxnId, 0
        )
    }

    fun onImageCaptured(bitmap: Bitmap) {
        capturedBitmap = bitmap
        // Local face match compares the capture with documentBitmap, which is set only when the
        // request had one document. Otherwise the embedding model must load before the landmarks
        // go to kind 9.
        if (DallaVanActions.operation == CaptureMode.LOCAL_FACE_MATCH) {
            val document = documentBitmap!!
            detectFace(document, CallbackLambda(3, this, document))
        } else if (loadFaceMatcher()) {
            CoreActionHandler(this, 9).invoke(landmarkJson)
        }
    }

    /**
     * The embedding model, decrypted with the key the server sent with the token. Without it the
     * journey ends with InternalEM1.
     */
    private fun loadFaceMatcher(): Boolean {
        return try {
            // Stored in the shared LocalFaceMatcher.instance, which sendFaceMatchDetails later
            // reads with !!.
            LocalFaceMatcher.instance = LocalFaceMatcher.load(this)
            true
        } catch (e: GenericException) {
            handleException(e.errorInfo)
            false
        }
    }

    fun getAppUpdate(): UpdateDialogBuilder {
        // Built on the first call and cached, so later callers share the same builder.
        val update = appUpdate ?: UpdateDialogBuilder(this, PrefsClient(this))
        appUpdate = update
        return update
    }

    /** Camera permission first; CoreActionHandler kind 0 then starts NetworkActivity. */
    fun continueJourney() {
        val requester = PermissionRequester(this)
        requester.onAllGranted = CoreActionHandler(this, 0)
        // Kept so that onRequestPermissionsResult can retry through the same requester.
        permissionRequester = requester
        requester.requestPermissions(PERMISSION_REQUEST_CODE, arrayOf(Manifest.permission.CAMERA))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without a requester no request of ours is pending, so the result is ignored.
        val requester = permissionRequester ?: return
        // An empty grantResults, which means the request was interrupted, counts as a denial.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            CoreActionHandler(this, 0).invoke(requestCode)
            return
        }
        // Denied: ask again while the system still shows its dialog, else send the user to the
        // app's settings page.
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.camera_permission_required))
        // shouldShowRequestPermissionRationale returns false once the user has chosen not to be
        // asked again. From then on only the settings page can grant the permission.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            builder.setPositiveButton(getString(R.string.retry), PermissionRetryListener(requester, requestCode))
        } else {
            builder.setPositiveButton(getString(R.string.settings), SettingsOpenListener(this, requester, requestCode))
        }
        builder.setNegativeButton(getString(R.string.cancel)) { _, _ -> handleException(ErrorInfo.UserAbortedJourney) }
        // Not cancelable, so the user must choose either retry/settings or cancel, and cancel
        // aborts the journey.
        builder.setCancelable(false)
        builder.show()
    }

    fun launchFaceAuthPreview() {
        val request = captureRequest
        val intent = Intent(this, FaceAuthPreviewActivity::class.java)
        // Relies on config having been filled in onCreate.
        intent.putExtra("AppVersion", config.appVersion)
        intent.putExtra("Flavor", config.flavor)
        intent.putExtra("TxnId", journeyTxnId)
        intent.putExtra("DateAndTime", DateFormatter.format(Date()))
        intent.putExtra("isDebugEnable", config.isDebug)
        // The capture screen reads these four as non-null; a request without them sends "".
        intent.putExtra("cameraToggle", request?.getParam("cameraToggle") ?: "")
        intent.putExtra("cameraUsage", request?.getParam("cameraUsage") ?: "")
        intent.putExtra("auaCode", request?.getParam("auaCode") ?: "")
        intent.putExtra("auaName", request?.getParam("auaName") ?: "")
        previewResultLauncher.launch(intent)
    }

    /**
     * Finds the face in bitmap and hands its landmarks, as LandMark JSON, to onLandmarks; an image
     * without a face ends the journey with InvalidFace.
     */
    fun detectFace(bitmap: Bitmap, onLandmarks: (Any?) -> Any?) {
        // Reuses the matcher from checkFaceMatchRequest when one exists.
        val matcher = faceMatcher ?: FaceMatcher(this).also { faceMatcher = it }
        val json = matcher.landmarks(bitmap)
        // Null means the detector returned no face for this bitmap.
        if (json == null) {
            handleException(ErrorInfo.InvalidFace)
            return
        }
        onLandmarks(json)
    }

    fun handleException(errorInfo: ErrorInfo) {
        // Both the response XML and the ErrorInformation shown on screen take errorInfo's code and
        // message.
        showResult(
            false,
            buildErrorResponse(errorInfo) ?: "",
            errorInformation = ErrorInformation(errorInfo.errorCode, errorInfo.message, null)
        )
    }

    fun buildErrorResponse(errorInfo: ErrorInfo): String? = errorResponse(errorInfo.errorCode, errorInfo.message)

    /** The error answer in the caller's format: LocalFaceMatchResponse or PidData XML. */
    private fun errorResponse(code: Int, message: String): String {
        // The format follows the operation, not the error. For example, a bad local face match
        // request answers with a LocalFaceMatchResponse, while device check failures answer with
        // CaptureResponse XML.
        return if (DallaVanActions.operation == CaptureMode.LOCAL_FACE_MATCH) {
            LocalFaceMatchResponse.forError(journeyTxnId ?: "", DateFormatter.format(Date()), code, message).toXML()
        } else {
            CaptureResponse.forError(code, message, journeyTxnId).toXML()
        }
    }

    /**
     * Shows the outcome, then hands the response on: a successful capture whose request names a
     * callback URL is posted there first (CoreViewUpdater kind 1); an error stays on screen for a
     * moment before the result returns.
     */
    fun showResult(
        isSuccess: Boolean,
        captureResponse: String,
        errorMessage: String? = null,
        errorInformation: ErrorInformation? = null
    ) {
        // Hides the progress bar and any guide overlay before the message appears.
        views?.progressBar?.visibility = View.GONE
        views?.overlayLayout?.visibility = View.GONE
        // Positional telemetry call. Only the error code, internal message, error message, success
        // flag and transaction id are filled.
        CompatHelper.logCaptureEvent(
            null, null, null, null, null, null, null, null, null, null, null,
            errorInformation?.errorCode?.toString(), errorInformation?.internalErrorMsg, null, errorInformation?.errorMsg,
            null, null, null, null, null, null, null, null, null, null, null, null, isSuccess, journeyTxnId, 0
        )
        // An error code of 0 counts as success, so a passing device check shows errorMessage or
        // the completed text.
        views?.txtMessage?.text = if (errorInformation != null && errorInformation.errorCode != 0) {
            getString(R.string.error_message, errorInformation.errorCode, errorInformation.errorMsg)
        } else {
            errorMessage ?: getString(R.string.journey_completed)
        }
        views?.messageLayout?.visibility = View.VISIBLE
        // Null for local face match and the device check, so those never take the callback path.
        val callBackUrl = captureRequest?.callBackUrl
        // For example, success with a callBackUrl while isCallbackSent is false takes kind 1, and
        // any other success takes kind 0 at once. A failure takes kind 2 after
        // ERROR_DISPLAY_MILLIS, which is 2000 ms.
        if (isSuccess && !callBackUrl.isNullOrEmpty() && !isCallbackSent) {
            CoreViewUpdater(this, captureResponse, 1).invoke()
        } else if (isSuccess) {
            CoreViewUpdater(this, captureResponse, 0).invoke()
        } else {
            // Posted on handler so that onDestroy can drop it.
            handler.postDelayed({ CoreViewUpdater(this, captureResponse, 2).invoke() }, ERROR_DISPLAY_MILLIS)
        }
    }

    fun showError(errorInfo: ErrorInformation) {
        // Only shows the message: unlike showResult, it neither hides other views nor returns a
        // result.
        views?.txtMessage?.text = getString(R.string.error_message, errorInfo.errorCode, errorInfo.errorMsg)
        views?.messageLayout?.visibility = View.VISIBLE
    }

    /** A LocalFaceMatch transition event, like the other modules' transitions. */
    fun logJourneyEvent(startTime: Long, isSuccess: Boolean) {
        // The duration runs from startTime to now. The previous last state is the event's source,
        // and LocalFaceMatch becomes the new last state.
        val event = AnalyticsEventFactory.createTransitionEvent(
            AnalyticsEventFactory(), "LocalFaceMatch", AnalyticsEventFactory.lastStateName,
            startTime, System.currentTimeMillis() - startTime, isSuccess, 12
        )
        AnalyticsStore.instance.recordTransition(event)
        AnalyticsEventFactory.lastStateName = "LocalFaceMatch"
    }

    /** The caller's task stays; only this journey's screens finish. */
    fun isFinishRequired(): Boolean = false

    /** The response goes back as it is; returnResult sends the journey's telemetry to the server. */
    fun addTelemetryToResponse(response: String): String = response

    companion object {
        /**
         * The same code is passed back to the requester when the permission is retried or opened
         * from settings.
         */
        private const val PERMISSION_REQUEST_CODE = 1
        /**
         * How long an error stays on screen before the result goes back.
         */
        private const val ERROR_DISPLAY_MILLIS = 2000L

        /**
         * Reads back the JSON that toDetectionResult writes.
         */
        fun parseLandMark(json: String): LandMark = Gson().fromJson(json, LandMark::class.java)

        fun startJourney(activity: CoreActivity) {
            val appUpdate = activity.getAppUpdate()
            // No Play Store (or no answer from it) means no update to offer: the journey goes on.
            appUpdate.appUpdateManager.appUpdateInfo
                .addOnSuccessListener { IntegrityLambda(appUpdate, activity.config, CoreActionHandler(activity, 6), 3).invoke(it) }
                .addOnFailureListener { activity.continueJourney() }
        }

        fun showFaceGuide(activity: CoreActivity) {
            // Defaults to true when the key is absent, so the guide shows until the flag is stored
            // as false.
            val showGuide = PrefsClient(activity).getPreferences(PrefsMode.CIPHER).getBoolean("show_face_guide", true)
            if (!showGuide) {
                activity.launchFaceAuthPreview()
                return
            }
            val guide = GuidanceFragment()
            guide.onProceedCallback = CoreStepRunner(activity, 3)
            guide.onCancelCallback = CoreStepRunner(activity, 0)
            // The guide fills overlayLayout, which is made visible first; showResult hides it
            // again.
            activity.views?.overlayLayout?.visibility = View.VISIBLE
            activity.supportFragmentManager.beginTransaction().replace(R.id.overlayLayout, guide).commit()
        }

        /**
         * Matches the two faces locally (EmitterTask's Completable) and shows the
         * LocalFaceMatchResponse: success through SuccessCallback, failure through
         * LocalFaceMatchErrorCallback.
         */
        fun sendFaceMatchDetails(
            activity: CoreActivity,
            bitmap1: Bitmap?,
            landMark1: LandMark,
            bitmap2: Bitmap?,
            landMark2: LandMark
        ) {
            // Stops early when the model fails to load; loadFaceMatcher has already ended the
            // journey with its error.
            if (!activity.loadFaceMatcher()) {
                return
            }
            val startTime = System.currentTimeMillis()
            // The same details object goes to EmitterTask and to both callbacks.
            val details = LocalFaceMatchDetails(activity.journeyTxnId ?: "", bitmap1, landMark1, bitmap2, landMark2, true)
            val analyticsHandler = AnalyticsHandler(CompatHelper(0), AnalyticsStore.instance)
            val onSuccess = SuccessCallback(analyticsHandler, startTime, CoreResponseHandler(activity, startTime, 0), details)
            val onError = LocalFaceMatchErrorCallback(analyticsHandler, startTime, CoreResponseHandler(activity, startTime, 1), details)
            // Matching runs on the computation scheduler, and the callbacks run on the main thread
            // so they can touch the views. The subscription is disposed with the activity.
            activity.disposables.add(
                Completable.create(EmitterTask(0, details, LocalFaceMatcher.instance!!))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onSuccess, CallbackConsumer(onError, 26))
            )
        }

        fun returnResult(activity: CoreActivity, response: String) {
            // The analytics store and the telemetry repository exist once NetworkActivity has run.
            if (AnalyticsStore.sharedPreferenceHandler != null) {
                AnalyticsStore.flushCaptureAnalytics()
                ApiCaller.telemetryRepository?.sendTelemetry(activity.journeyTxnId ?: "")
            }
            val intent = Intent()
            intent.putExtra("core_activity_data", response)
            // ResultCallback hands this code and data on unchanged to the app that started the
            // launcher.
            activity.setResult(8537, intent)
            activity.finish()
        }
    }
}
