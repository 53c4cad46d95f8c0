/*
 * Runs one face-action session from launch to result. onCreate rebuilds the shared trackers and
 * resets SessionMetrics, records the intent action in ActionState, reads the "request" extra for
 * that action and spreads its transaction id through setTransactionId, then asks for permissions.
 * The show*Fragment methods each add one tagged fragment to fl_container, and hideLoading hands
 * control to the presenter. Results arrive through sendIntentResult or handleResult, which either
 * return at once or show a timed error panel. Every exit passes through returnResult or
 * onBackPressed, which flush logs once and send audit events, and a status of 850 stores a
 * mandatory-update flag that the next onCreate reads.
 */
package `in`.gov.valberio.faceauth.ui.main

import action.ActionState

import android.Manifest
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.format.DateUtils
import android.view.View

import androidx.core.content.ContextCompat

import audit.AnalyticsService
import audit.AuditEventApi
import audit.AuditEventApiImpl

import base.ActivityBase
import base.BaseFragment

import camera.CameraController

import capture.CaptureFragment

import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics

import config.CaptureConfig

import dagger.internal.DoubleCheck

import di.PreRequisiteHandlerFactory
import di.TransitionSummaryFactory

import dispatch.AppDispatchers

import extensions.hide
import extensions.show

import imaging.FrameHolder
import imaging.ImageStore

import `in`.gov.valberio.faceauth.FaceAuthApp
import `in`.gov.valberio.faceauthenticate.utils.CustomException
import `in`.gov.valberio.mellanix.R

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_faceauth.*

import landing.LandingFragment

import lighting.CheckLightingRequest

import mainflow.AppUpdateInfoListener
import mainflow.FaceAuthPresenter
import mainflow.FaceAuthPresenterImpl
import mainflow.FaceAuthView
import mainflow.FragmentNavigator
import mainflow.PermissionGrantedCallback

import match.StatelessMatchRequest

import matchscreen.MatchFragment

import metrics.SessionMetrics

import model.CaptureEvent

import perf.PerfInstrumentation

import prefs.SharedPrefs

import prerequisite.PreRequisiteHandler

import request.CaptureRequest
import request.CheckDeviceRequest
import request.PidOptions

import secondary.SecondaryFragment

import session.AppSession

import status.StatusInfo

import util.AuditConfig
import util.CaptureEventTracker
import util.LogEvents
import util.PermissionHelper
import util.RootCheckTracker
import util.TransitionSummary
import util.sumComputeTime
import util.sumIdleTime
import util.sumNetworkTime
import util.toCustomTimeStamp
import util.uuidGenerator

/**
 * Entry activity for every dallavan face action. It reads the intent action and its "request"
 * extra, sets up the shared trackers, and ends by handing a result intent back to the caller
 * through setResult and finish.
 */
class FaceAuthActivity : ActivityBase(), FaceAuthView, FragmentNavigator {

    /**
     * startTime lives in the companion, so it is shared across instances; onCreate sets it and
     * later subtracts it to get the AppLaunch duration.
     */
    companion object {
        var startTime : Long = 0
        const val defaultCode: Int = 0

    }
    /**
     * Built in onCreate from the raw action and request; setView attaches this activity and
     * onDestroy detaches it.
     */
    private lateinit var presenter: FaceAuthPresenter
    private lateinit var logEvents: LogEvents
    private lateinit var transitionSummary: TransitionSummary
    private lateinit var auditEventAPI: AuditEventApi
    private lateinit var permissionHelper: PermissionHelper
    private lateinit var captureRequest: CaptureRequest
    private lateinit var statelessmatchRequest: StatelessMatchRequest
    private lateinit var checkLightingRequest: CheckLightingRequest
    private lateinit var appUpdateManager: AppUpdateManager
    /**
     * Stays 0 on the first CHECK_DEVICE pass and becomes 1 before recreate(); onSaveInstanceState
     * and onCreate carry it across, so the second pass returns the result instead of recreating
     * again.
     */
    private var deviceCheckCounter = 0
    /**
     * Only the CHECK_DEVICE branch of onCreate fills this, and
     * showCaptureFragmentWithStoredRequest passes it to CaptureFragment.
     */
    private var captureRequestXml = ""
    private lateinit var sharedPrefs: SharedPrefs
    /**
     * Never set for actions that reach the empty else branch of onCreate, which is why both audit
     * sends check ::transactionId.isInitialized first.
     */
    private lateinit var transactionId: String
    /**
     * Guards logEvents.flush so that returnResult and onBackPressed together flush at most once
     * per activity instance.
     */
    private var eventsLogged = false

    /**
     * Copies one id into every holder that tags the session: capture and root-check events,
     * AppSession, ImageStore's file name and Crashlytics keys. It must run after onCreate replaces
     * CaptureEventTracker.event, or the id lands on the previous session's event.
     */
    private fun setTransactionId(it: String) {
        transactionId = it
        CaptureEventTracker.update(transactionId = it)
        AppSession.txnId = it
        RootCheckTracker.update(transactionId = it)
        ImageStore.fileName = it
        FirebaseCrashlytics.getInstance().setCustomKey("txnId", it)
        val crashlytics = FirebaseCrashlytics.getInstance()
        val androidId: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        } else {
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        }
        // ANDROID_ID is left-padded to 16 characters, e.g. "3f2a9c" becomes "00000000003f2a9c",
        // the same form stored in AppSession.gsAndroidId and the event device ids.
        crashlytics.setCustomKey("deviceId", androidId.padStart(16, '0'))
        FirebaseCrashlytics.getInstance().setUserId(it)
    }

    /**
     * The tag lookup turns a repeated call into a no-op, so a second request never stacks another
     * MatchFragment; the request string reaches the fragment as its "request" argument.
     */
    override fun showMatchFragment(it: String) {
        CaptureConfig.isCaptureFlow = true
        if (supportFragmentManager.findFragmentByTag(MatchFragment::class.java.name) == null) {
            val command = MatchFragment()
            command.arguments = Bundle().apply {
                putString("request", it)
            }
            supportFragmentManager.beginTransaction().apply {
                add(R.id.fl_container, command, MatchFragment::class.java.name)
                commit()
            }
        }
    }

    /**
     * Same guard as showMatchFragment, keyed on the CaptureFragment tag, so it also does nothing
     * when showCaptureFragmentWithStoredRequest has already added one.
     */
    override fun showCaptureFragment(it: String) {
        CaptureConfig.isCaptureFlow = true
        if (supportFragmentManager.findFragmentByTag(CaptureFragment::class.java.name) == null) {
            val command = CaptureFragment()
            command.arguments = Bundle().apply {
                putString("request", it)
            }
            supportFragmentManager.beginTransaction().apply {
                add(R.id.fl_container, command, CaptureFragment::class.java.name)
                commit()
            }
        }
    }

    override fun showSecondaryFragment(it: String) {
        // Unlike the match and capture screens, this one clears isCaptureFlow.
        CaptureConfig.isCaptureFlow = false
        if (supportFragmentManager.findFragmentByTag(SecondaryFragment::class.java.name) == null) {
            val command = SecondaryFragment()
            command.arguments = Bundle().apply {
                putString("request", it)
            }
            supportFragmentManager.beginTransaction().apply {
                add(R.id.fl_container, command, SecondaryFragment::class.java.name)
                commit()
            }
        }
    }

    /**
     * Passes no arguments; the tag is the class name read from the instance, which is the same
     * value the lookup uses.
     */
    override fun showDefaultFragment() {
        if (supportFragmentManager.findFragmentByTag(LandingFragment::class.java.name) == null) {
            val command = LandingFragment()
            supportFragmentManager.beginTransaction().apply {
                add(R.id.fl_container, command, command.javaClass.name)
                commit()
            }
        }
    }

    override fun handleResult(intent: Intent, status: StatusInfo) {
        // Ends the transaction at whatever state AppSession holds now; success is then judged from
        // the tracker, not from status, and needs an end state of Signing or Matching with no
        // error code or internal error code recorded earlier.
        CaptureEventTracker.update(stateNameWhereTransactionEnd = AppSession.currentState)
        if((CaptureEventTracker.event.data.state_name_where_transaction_end == "Signing" || CaptureEventTracker.event.data.state_name_where_transaction_end == "Matching") && CaptureEventTracker.event.data.error_code == null
            && CaptureEventTracker.event.data.error_internalErrorCode == null) {
            CaptureEventTracker.update(result = true)
            returnResult(intent)
        }
        else {
            // Status 850 with the error screen enabled skips the normal failure path: it stores
            // the update flag and the value 11 that onCreate later compares, shows the blocking
            // dialog, and returns without marking the result false.
            if (status.code == 850 && SessionMetrics.showErrorScreen) {
                sharedPrefs.putBoolean("mandatory_update_required", true)
                sharedPrefs.putInt("version_code_with_850_error", 11)
                showMandatoryUpdateDialog(intent)
                return
            }
            CaptureEventTracker.update(result = false)
            // Action type 4 is the device check flow, which returns without the error screen
            if (SessionMetrics.showErrorScreen && ActionState.actionType != 4) {
                // Swaps the fragment container for the error panel; the caller gets its result
                // only after the 3000 ms delay below, through the same returnResult path.
                fl_container.visibility = View.GONE
                val returnToCaller = { returnResult(intent) }
                error_info.visibility = View.VISIBLE
                app_details.visibility = View.VISIBLE
                val plus = if ("mellanix" == "facerdplus") "+" else ""
                build_ver.text = "v0.7.39$plus"
                session_txn_id.text = "Txn ID : ${AppSession.txnId}"
                progress_bar?.visibility = View.GONE
                // Codes above 9000, e.g. 9001, also record the vendor client and the code as the
                // error category.
                if(status.code > 9000) {
                    CaptureEventTracker.update(impactedVendorClient = SessionMetrics.vendorClient, errorTypeCategory = status.code.toString())
                }
                // Keeps the first recorded error, so a code set earlier in the flow, such as 731
                // from onBackPressed, is not overwritten.
                if(CaptureEventTracker.event.data.error_code == null)
                    CaptureEventTracker.update(errorCode = status.code.toString(), errorMessage = status.message)
                // matches() needs the whole string, so any code starting with 73 or 8 is shown as
                // info in blue: 731 gives "Info (731) : ..." and 801 matches too, while 500 or
                // 9001 fail and appear in red as "Error (500) : ...".
                val pattern = Pattern.compile("^(73|8)[0-9]*")
                val matcher = pattern.matcher(status.code.toString())
                var message: String
                if (matcher.matches()) {
                    error_msg.setTextColor(resources.getColor(R.color.image_capture_failed_blue_color))
                    message = "Info (${status.code}) : ${status.message}"
                } else {
                    error_msg.setTextColor(resources.getColor(R.color.image_capture_failed_red_color))
                    message = "Error (${status.code}) : ${status.message}"
                }
                error_msg.text = message
                // The returnToCaller lambda captures the result intent, so the delayed call
                // returns the same intent that handleResult received.
                Handler().postDelayed({
                    returnToCaller()
                }, 3000)
            }
            else{
                returnResult(intent)
            }
        }
    }

    /**
     * Every normal exit ends here. It flushes logs once and sends audit events when allowed and an
     * id exists, then either recreates for the first CHECK_DEVICE pass or sets RESULT_OK and
     * finishes. RESULT_OK is set for failures as well, so callers can tell outcomes apart only by
     * what the intent carries.
     */
    private fun returnResult(intent: Intent) {
        if(!eventsLogged) {
            logEvents.flush()
            eventsLogged=true
        }
        // Audit events go out for CAPTURE, and for any action with a transaction id when auditing is enabled.
        if ((this.intent.action == "in.gov.valberio.dallavan.face.CAPTURE" || AuditConfig.isEnabled) && ::transactionId.isInitialized) {
            auditEventAPI.sendEvents(transactionId)
        }

        if (this.intent.action == "in.gov.valberio.dallavan.face.CHECK_DEVICE") {
            // The "error" extra comes from the result intent, while the action checks use the
            // activity's own launch intent through this.intent.
            val error = intent.getBooleanExtra("error", false)
            // The first successful device check restarts the activity once
            if (this.intent.action == "in.gov.valberio.dallavan.face.CHECK_DEVICE" && deviceCheckCounter == 0 && !error) {
                // requestCheckDevice is cleared before recreate(), and the saved counter of 1
                // sends the next pass to the else branch.
                deviceCheckCounter = 1
                AppSession.requestCheckDevice = false
                recreate()
            }
            else {
                // Zeroed so a later CHECK_DEVICE launch starts with no retries counted.
                AppSession.retryCheckDevice = 0
                setResult(RESULT_OK, intent)
                finish()
            }
        }
        else {
            setResult(RESULT_OK, intent)
            finish()
        }


    }

    /**
     * Changes the process default locale and this activity's resources, so strings loaded
     * afterwards follow the request's language; CAPTURE passes an empty string when custOpts has
     * no "language" parameter.
     */
    private fun setLocale(language: String) {
        val myLocale = Locale(language)

        Locale.setDefault(myLocale)

        val config = Configuration()
        config.setLocale(myLocale)

        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /**
     * Maps "true" to "y" and "false" to "n"; an empty flag, which callers pass for a null request
     * field, stores the text "null", and any other value leaves the previous flag in place.
     */
    private fun setAutoCaptureFlag(flag: String) {
        if (flag.isNotEmpty()) {
            when (flag) {
                "true" -> CaptureConfig.autoCaptureFlag = "y"
                "false" -> CaptureConfig.autoCaptureFlag = "n"
            }
        } else {
            CaptureConfig.autoCaptureFlag = "null"
        }
    }

    /**
     * The dialog cannot be dismissed; its only button opens the store listing, then returns
     * resultIntent through returnResult, or just finishes when onCreate passed null.
     */
    private fun showMandatoryUpdateDialog(resultIntent: Intent?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Mandatory Update")
        builder.setMessage("Please update to the latest version of application.")
        builder.setPositiveButton("Update") { dialogInterface, i ->
            val appUrl = "https://play.google.com/store/apps/details?id=in.gov.valberio.mellanix"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)))
            if(resultIntent != null) returnResult(resultIntent) else finish()
        }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Clears the collected traces whenever the activity finishes, including after returnResult and
     * the update dialog.
     */
    override fun finish() {
        super.finish()
        PerfInstrumentation.instrumentation.clear()
    }

    /**
     * Treats back as a user abort: records error 731 unless an earlier error exists, publishes the
     * transition summary, flushes and sends audit events as returnResult does, then lets the
     * fragment in fl_container handle back first.
     */
    override fun onBackPressed() {
        if(CaptureEventTracker.event.data.error_code == null)
            CaptureEventTracker.update(stateNameWhereTransactionEnd = AppSession.currentState, errorCode = "731", errorMessage = "User abort")
        transitionSummary.publish(logEvents)
        if(!eventsLogged) {
            logEvents.flush()
            eventsLogged=true
        }
        if ((intent.action == "in.gov.valberio.dallavan.face.CAPTURE" || AuditConfig.isEnabled) && ::transactionId.isInitialized){
            auditEventAPI.sendEvents(transactionId)
        }
        // Lighting and device checks both drop their retry count on abort.
        if (intent.action == "in.gov.valberio.dallavan.face.CHECK_LIGHTING") {
            AppSession.retryCheckDevice = 0
        } else if (intent.action == "in.gov.valberio.dallavan.face.CHECK_DEVICE") {
            AppSession.retryCheckDevice = 0
        }
        val fragment = supportFragmentManager.findFragmentById(R.id.fl_container) as? BaseFragment
        // PidOptions.handleBackPressed is the fallback when the container holds no BaseFragment or
        // when the fragment's handleBackPress returns false.
        if (fragment == null) PidOptions.handleBackPressed() else if (!fragment.handleBackPress()) PidOptions.handleBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must run before any synthetic view such as progress_bar or fl_container
        // is touched later in this method.
        setContentView(R.layout.activity_faceauth)
        startTime = System.currentTimeMillis();
        val instrumentation = PerfInstrumentation.instrumentation
        // The trace name carries the current millis, so each launch starts a distinct trace; it is
        // stopped after the action branch below has run.
        val computeTrace = instrumentation.startTrace("clientComputeTime-${System.currentTimeMillis()}")
        title = getString(R.string.face_auth_activity_title)
        applicationContext?.let {
            val androidId: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID)
            } else {
                Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID)
            }
            AppSession.gsAndroidId = androidId.padStart(16, '0')
            // Fills the root-check event with device and build facts before the action is read;
            // its transaction id arrives later through setTransactionId.
            val rootCheckEvent = RootCheckTracker.event
            rootCheckEvent.category = "authentication"
            rootCheckEvent.data.device_os = "Android"
            val sdkInt = Build.VERSION.SDK_INT
            rootCheckEvent.data.device_os_ver = sdkInt.toString()
            rootCheckEvent.data.app_version = "0.7.39"
            rootCheckEvent.data.app_id = "in.gov.valberio.mellanix"
            val rootCheckAndroidId: String = if (sdkInt >= Build.VERSION_CODES.Q) {
                Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID)
            } else {
                Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID)
            }
            rootCheckEvent.data.device_id = rootCheckAndroidId.padStart(16, '0')
            rootCheckEvent.data.build_type = "R"
            rootCheckEvent.data.certificate_used = "P"
            rootCheckEvent.version = "0.0.6"
            rootCheckEvent.event_type = "mellanix_root_check"
            // A fresh CaptureEvent on every onCreate drops fields left by an earlier session,
            // including across the CHECK_DEVICE recreate.
            CaptureEventTracker.event = CaptureEvent()
            CaptureEventTracker.event.data.app_id="in.gov.valberio.mellanix";
            CaptureEventTracker.event.data.app_flavor="mellanixProd"
            CaptureEventTracker.event.data.app_version="0.7.39";
            val actManager=it.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager;
            val memInfo = ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            var df2=DecimalFormat("#.##");
            // Total RAM is divided down to the largest unit whose quotient exceeds 1 and formatted
            // to two decimals, e.g. 4,000,000,000 bytes gives 4e9 / 1073741824 = 3.7253 and the
            // text "3.73 GB".
            CaptureEventTracker.event.data.available_ram=memInfo.totalMem.toDouble().let { x -> if(x/1099511627776>1) df2.format(x/1099511627776).plus(" TB") else if(x/1073741824>1) df2.format(x/1073741824).plus(" GB") else if(x/1048576>1) df2.format(x/1048576).plus(" MB") else if(x/1024>1) df2.format(x/1048576).plus(" KB") else df2.format(memInfo.totalMem).plus(" Bytes") }
            CaptureEventTracker.event.data.build_type="R"
            CaptureEventTracker.event.data.certificate_used="P"
            // Both ABI lists are joined with commas, e.g. "arm64-v8a" or "armeabi-v7a,armeabi",
            // and the 64-bit list is used whenever it is not empty.
            var abis32 = ""
            for (abi in Build.SUPPORTED_32_BIT_ABIS) {
                if (abis32 != "") abis32 += ","
                abis32 += abi
            }
            var abis64 = ""
            for (abi in Build.SUPPORTED_64_BIT_ABIS) {
                if (abis64 != "") abis64 += ","
                abis64 += abi
            }
            CaptureEventTracker.event.data.cpu_abi = if (abis64 != "") abis64 else abis32
            val eventAndroidId: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID)
            } else {
                Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID)
            }
            CaptureEventTracker.event.data.device_id=eventAndroidId.padStart(16, '0')
            CaptureEventTracker.event.data.device_os="Android"
            CaptureEventTracker.event.data.device_os_ver=Build.VERSION.SDK_INT.toString()
            CaptureEventTracker.event.data.local_embedding=true
            CaptureEventTracker.event.data.device_model = Build.MODEL
            CaptureEventTracker.event.data.manufacturer = Build.MANUFACTURER
            CaptureEventTracker.event.data.processor = Build.BOARD
            CaptureEventTracker.event.data.start_time = System.currentTimeMillis().toCustomTimeStamp()
            // Keeps the raw millis alongside the formatted start_time string.
            CaptureEventTracker.startEventTimestamp=System.currentTimeMillis();
            CaptureEventTracker.event.category="authentication";
            CaptureEventTracker.event.event_id = uuidGenerator().toString()
            CaptureEventTracker.event.event_timestamp = System.currentTimeMillis().toCustomTimeStamp()
            CaptureEventTracker.event.event_type="mellanix_capture"
            CaptureEventTracker.event.version="0.0.6"
        }

        val component = FaceAuthApp.component(this)
        val data = intent.action
        val request = intent.getStringExtra("request")
        // DoubleCheck.provider memoizes each factory, so get() builds the prerequisite handler and
        // the transition summary only once here.
        val preRequisiteHandlerProvider = DoubleCheck.provider(PreRequisiteHandlerFactory(component.appModule, component.contextProvider, component.deviceCheckProvider, component.integrityCheckProvider, component.networkHelperProvider, component.logEventsProvider, component.sharedPreferenceHandlerProvider, component.storageProvider, component.appCheckProvider))
        val transitionSummaryProvider = DoubleCheck.provider(TransitionSummaryFactory.create(component.appModule))
        val preRequisiteHandler: PreRequisiteHandler = preRequisiteHandlerProvider.get()
        // The presenter gets the raw action and request string; the typed parsing further down is
        // separate and feeds the trackers.
        presenter = FaceAuthPresenterImpl(preRequisiteHandler, data, request)
        logEvents = component.logEventsProvider.get()
        transitionSummary = transitionSummaryProvider.get()
        val retrofit = component.retrofitProvider.get()
        val analyticsService = retrofit.create(AnalyticsService::class.java)
        val networkHelper = component.networkHelper()
        val sharedPreferenceHandler = component.sharedPreferenceHandlerProvider.get()
        val headerInfo = component.headerInfoProvider.get()
        val signatureHelper = component.signatureHelper()
        val tokenRepository = component.tokenRepositoryProvider.get()
        // Started here so it is already running before returnResult or onBackPressed can call
        // sendEvents.
        val auditEventApiImpl = AuditEventApiImpl(analyticsService, networkHelper, sharedPreferenceHandler, headerInfo, AppDispatchers, signatureHelper, tokenRepository)
        auditEventAPI = auditEventApiImpl
        auditEventApiImpl.start()
        val stringExtra = intent.getStringExtra("request")

        sharedPrefs = SharedPrefs.getInstance(applicationContext)
        var opend = false
        // A stored 850 from an earlier session blocks this launch with the update dialog, but only
        // while the stored value still equals 11; otherwise both keys are cleared.
        if (sharedPrefs.getBoolean("mandatory_update_required", false) && sharedPrefs.getInt("version_code_with_850_error", 0) == 11) {
            showMandatoryUpdateDialog(null)
            opend = true
        } else {
            sharedPrefs.putBoolean("mandatory_update_required", false)
            sharedPrefs.putInt("version_code_with_850_error", 0)
        }

        // Check for an app update at most once a day
        if(!opend && (intent.action != "in.gov.valberio.dallavan.face.DEVICE_INFO" && (sharedPrefs.getLong("last_update_check", 1000L) + DateUtils.DAY_IN_MILLIS <= System.currentTimeMillis()))) {

            // The 1000L default makes the first launch always check; after that the stored time
            // must be at least 86,400,000 ms old. DEVICE_INFO launches and launches showing the
            // mandatory dialog never check.
            appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            // The time is saved when the lookup is sent, not when it succeeds, so a failed lookup
            // still waits a full day.
            sharedPrefs.putLong("last_update_check", System.currentTimeMillis())
            val updateInfoListener = AppUpdateInfoListener(this)
            appUpdateInfoTask.addOnSuccessListener(updateInfoListener)
        }

        val currentAction = intent.action
        // A null action leaves ActionState holding whatever an earlier launch set.
        if (currentAction != null) {
            ActionState.action = currentAction
            ActionState.actionType = when (currentAction) {
                "in.gov.valberio.dallavan.face.CHECK_LIGHTING" -> 3
                "in.gov.valberio.dallavan.face.LOCAL_FACE_MATCH" -> 2
                "in.gov.valberio.dallavan.face.DEVICE_INFO" -> 5
                "in.gov.valberio.dallavan.face.CHECK_DEVICE" -> 4
                "in.gov.valberio.dallavan.face.CAPTURE" -> 1
                else -> 6
            }
        }

        // Each branch reads its typed request from the "request" extra, sets the transaction id
        // and applies the language; the else branch does none of this.
        when (intent.action) {
            "in.gov.valberio.dallavan.face.CHECK_LIGHTING" ->  {
                // Lighting and device checks always auto-capture, whatever the request says.
                CaptureConfig.autoCaptureFlag = "y"
                checkLightingRequest = l2.f_2().i(stringExtra, CheckLightingRequest::class.java)
                setTransactionId(checkLightingRequest.txnId)
                setLocale(checkLightingRequest.language)
            }

            "in.gov.valberio.dallavan.face.LOCAL_FACE_MATCH" -> {
                statelessmatchRequest = l2.f_2().i(stringExtra, StatelessMatchRequest::class.java)
                setAutoCaptureFlag(statelessmatchRequest.enableAutoCapture ?: "")
                setTransactionId(statelessmatchRequest.requestId)
                setLocale(statelessmatchRequest.language)
            }

            "in.gov.valberio.dallavan.face.DEVICE_INFO" -> {
                // DEVICE_INFO carries no request id, so the launch time in millis serves as one.
                setTransactionId(System.currentTimeMillis().toString())
            }

            "in.gov.valberio.dallavan.face.CHECK_DEVICE" -> {
                AppSession.requestCheckDevice=true
                CaptureConfig.autoCaptureFlag = "y"
                // Restored from saved state after recreate(), and 0 on a fresh launch, which also
                // zeroes the retry count.
                deviceCheckCounter = savedInstanceState?.getInt("deviceCheckCounter", 0) ?: 0
                if (deviceCheckCounter == 0) {
                    AppSession.retryCheckDevice = 0
                }
                val f = l2.f_2().i(stringExtra, CheckDeviceRequest::class.java)
                val txnId = f.txnId
                // The device check reuses the capture flow by building a PID options document from
                // the request's env and txnId; captureRequest and setTransactionId then take the
                // txnId back out of it.
                captureRequestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<PidOptions ver=\"1.0\" env=\"${f.env}\">\n" +
                        "   <Opts " +
                        "fCount=\"\" " +
                        "fType=\"\" " +
                        "iCount=\"\" " +
                        "iType=\"\" " +
                        "pCount=\"\" " +
                        "pType=\"\" " +
                        "format=\"\" " +
                        "pidVer=\"2.0\" " +
                        "timeout=\"\" " +
                        "otp=\"\" " +
                        "wadh=\"sgydIC09zzy6f8Lb3xaAqzKquKe9lFcNR9uTvYxFp+A=\" " +
                        "posh=\"\" />\n" +
                        "   <CustOpts>\n" +
                        "      <Param name=\"txnId\" value=\"$txnId\"/>\n" +
                        "      <Param name=\"purpose\" value=\"auth\"/>\n" +
                        "   </CustOpts>\n" +
                        "</PidOptions>"
                captureRequest = l2.f_2().i(captureRequestXml, CaptureRequest::class.java)
                setTransactionId(captureRequest.txnID)
                setLocale(f.language)
            }

            "in.gov.valberio.dallavan.face.CAPTURE" -> {
                captureRequest = l2.f_2().i(stringExtra, CaptureRequest::class.java)
                setAutoCaptureFlag(captureRequest.autoCapture ?: "")
                setTransactionId(captureRequest.txnID)
                var locale = ""
                // Takes the first "language" parameter in custOpts; with no custOpts or no such
                // parameter the locale stays empty.
                captureRequest.custOpts?.let { custOpts ->
                    for (nameValue in custOpts.nameValues) {
                        if (nameValue.name == "language") {
                            locale = nameValue.value
                            break
                        }
                    }
                }
                setLocale(locale)
                var resetScoreSheet = ""
                captureRequest.custOpts?.let { custOpts ->
                    for (nameValue in custOpts.nameValues) {
                        if (nameValue.name == "resetImageScoreSheet") {
                            resetScoreSheet = nameValue.value
                            break
                        }
                    }
                }
                // Running totals for two score sets, keys with and without the b prefix, are reset
                // when the request sets resetImageScoreSheet to "true" or either liveness count
                // has reached 1000, e.g. a count of exactly 1000 resets on the next CAPTURE
                // launch.
                val liveNessCount = sharedPrefs.getInt("total_liveness_count", 0)
                val bLiveNessCount = sharedPrefs.getInt("btotal_liveness_count", 0)

                var reset = (liveNessCount >= 1000 || bLiveNessCount >= 1000)
                if(resetScoreSheet == "true" || reset) {
                    sharedPrefs.apply {
                        putInt("total_liveness_count", 0)
                        putInt("total_blur_count", 0)
                        putInt("total_noise_count", 0)
                        putInt("total_brightness_count", 0)

                        putLong("total_liveness_score", 0L)
                        putLong("total_blur_score", 0L)
                        putLong("total_noise_score", 0L)
                        putLong("total_brightness_score", 0L)

                        // Minimums restart at 1000000 and maximums at 0, so the first new score
                        // replaces both.
                        putLong("min_livenss_score", 1000000L)
                        putLong("max_liveness_score", 0L)
                        putLong("min_blur_score", 1000000L)
                        putLong("max_blur_score", 0L)
                        putLong("min_noise_score", 1000000L)
                        putLong("max_noise_score", 0L)
                        putLong("min_brightness_score", 1000000L)
                        putLong("max_brightness_score", 0L)

                        putInt("btotal_liveness_count", 0)
                        putInt("btotal_blur_count", 0)
                        putInt("btotal_noise_count", 0)
                        putInt("btotal_brightness_count", 0)

                        putLong("btotal_liveness_score", 0L)
                        putLong("btotal_blur_score", 0L)
                        putLong("btotal_noise_score", 0L)
                        putLong("btotal_brightness_score", 0L)

                        putLong("bmin_livenss_score", 1000000L)
                        putLong("bmax_liveness_score", 0L)
                        putLong("bmin_blur_score", 1000000L)
                        putLong("bmax_blur_score", 0L)
                        putLong("bmin_noise_score", 1000000L)
                        putLong("bmax_noise_score", 0L)
                        putLong("bmin_brightness_score", 1000000L)
                        putLong("bmax_brightness_score", 0L)
                    }
                }

            }


            else -> {
            }
        }

        // Stops the compute trace started at the top, so it covers tracker setup, dependency
        // wiring and request parsing.
        instrumentation.stopTrace(computeTrace.id)

        val start = startTime
        val session = AppSession()
        val time = System.currentTimeMillis() - start
        // Logs AppLaunch with the time since startTime and makes it the current state, which
        // handleResult and onBackPressed later copy into the end-state field.
        val event = session.createEvent("AppLaunch", "", startTime = start, duration = time, isSuccess = true)
        logEvents.log(event)
        AppSession.currentState="AppLaunch"


        // The loading view stays up until hideLoading swaps it for the container.
        progress_bar?.visibility = View.VISIBLE
        fl_container?.visibility = View.GONE
        transitionSummary.start()
        // SessionMetrics is shared beyond this instance, so the previous session's timings and
        // attempt count are zeroed and the error screen is enabled again.
        SessionMetrics.captureStartTime = 0L
        SessionMetrics.captureEndTime = 0L
        SessionMetrics.computeTime = 0L
        SessionMetrics.idleTime = 0L
        SessionMetrics.networkTime = 0L
        SessionMetrics.attemptCount = 0
        SessionMetrics.showErrorScreen = true
        presenter.setView(this)
        permissionHelper = PermissionHelper(this)
        permissionHelper.permissionCallBack = PermissionGrantedCallback(this)
        val permissions = ArrayList<String>()
        permissions.apply {
            add(Manifest.permission.CAMERA)
            // READ_PHONE_STATE is requested only below API 29; the camera is always requested,
            // under request code 123.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                add(Manifest.permission.READ_PHONE_STATE)
            }
        }
        permissionHelper.checkPermissions(permissions.toTypedArray(), 123)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Same reset as onCreate, and the view is detached so the presenter keeps no reference to
        // a destroyed activity.
        SessionMetrics.captureStartTime = 0L
        SessionMetrics.captureEndTime = 0L
        SessionMetrics.computeTime = 0L
        SessionMetrics.idleTime = 0L
        SessionMetrics.networkTime = 0L
        SessionMetrics.attemptCount = 0
        SessionMetrics.showErrorScreen = true
        presenter.setView(null)
    }

    override fun onPause() {
        super.onPause()
        // Timings are summed from the traces before the clear below, so SessionMetrics keeps the
        // totals after a pause.
        val logs = PerfInstrumentation.instrumentation.traces()
        SessionMetrics.computeTime = sumComputeTime(logs)
        SessionMetrics.networkTime = sumNetworkTime(logs)
        SessionMetrics.idleTime = sumIdleTime(logs)
        // A CustomException from releasing the camera is swallowed so the rest of the cleanup
        // still runs.
        try {
            CameraController.getInstance().release()
        } catch(e : CustomException){
            e.message

        }
        PerfInstrumentation.instrumentation.clear()
        // Drops the last held camera frame while paused.
        FrameHolder.frame = null
    }

    /**
     * Rebuilds grantedPerm from the current permission state and removes those from mandatoryPerm;
     * when any remain a blocking dialog is shown, otherwise the callback receives the request
     * code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.apply {
            var deniedButPossibleToEnable: Boolean
            deniedButPossibleToEnable = false

            grantedPerm.clear()
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(hostActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                    grantedPerm.add(permission)
                } else if (!hostActivity.shouldShowRequestPermissionRationale(permission)) {
                    deniedButPossibleToEnable = true
                }
            }
            mandatoryPerm.removeAll(grantedPerm)
            if (mandatoryPerm.size > 0) {
                // With the flag false, OK asks again for just the mandatory permissions that are
                // still missing.
                if (!deniedButPossibleToEnable) {
                    val builder = androidx.appcompat.app.AlertDialog.Builder(hostActivity)
                    builder.setTitle(hostActivity.getString(R.string.permission_not_granted_dialog_title))
                    builder.setMessage(R.string.permission_not_granted_dialog_local_msg)
                    builder.setPositiveButton(hostActivity.getString(R.string.permission_dialog_ok_cta_title)) { _, _ ->
                        checkPermissions(mandatoryPerm.toTypedArray(), requestCode)
                    }
                    builder.setCancelable(false)
                    builder.create().show()
                } else {
                    val builder = androidx.appcompat.app.AlertDialog.Builder(hostActivity)
                    builder.setTitle(hostActivity.getString(R.string.permission_not_granted_dialog_title))
                    builder.setMessage(hostActivity.getString(R.string.permission_not_granted_dialog__settings_msg))
                    // Opens this app's details page in system settings so the user can grant the
                    // permission by hand.
                    builder.setPositiveButton(hostActivity.getString(R.string.permission_dialog_go_to_settings_cta_title)) { _, _ ->
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            data = Uri.parse("package:" + hostActivity.packageName)
                            hostActivity.startActivity(this)
                        }
                    }
                    builder.setCancelable(false)
                    builder.create().show()
                }
            } else {
                permissionCallBack?.invoke(requestCode)
            }
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate's CHECK_DEVICE branch after recreate().
        outState.putInt("deviceCheckCounter", deviceCheckCounter)
    }

    /**
     * Uses the PID options built for CHECK_DEVICE instead of a caller-supplied request, under the
     * same tag guard as showCaptureFragment.
     */
    override fun showCaptureFragmentWithStoredRequest() {
        CaptureConfig.isCaptureFlow = true
        if (supportFragmentManager.findFragmentByTag(CaptureFragment::class.java.name) == null) {
            val request = captureRequestXml
            val command = CaptureFragment()
            command.arguments = Bundle().apply {
                putString("request", request)
            }
            supportFragmentManager.beginTransaction().apply {
                add(R.id.fl_container, command, CaptureFragment::class.java.name)
                commit()
            }
        }
    }

    /**
     * Wraps one key/value extra in an intent with the given action and sends it through
     * handleResult, so the success and error-screen rules apply.
     */
    override fun sendIntentResult(action: String, key: String, value: String, status: StatusInfo) {
        var intent = Intent(action)
        intent.putExtra(key, value)
        handleResult(intent, status)
    }

    /**
     * Called when loading ends: hides the progress bar, shows the container, then lets the
     * presenter continue.
     */
    override fun hideLoading() {
        progress_bar?.hide()
        fl_container?.show()
        presenter.proceed()
    }
}
