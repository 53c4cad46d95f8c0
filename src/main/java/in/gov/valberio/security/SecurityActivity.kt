/*
 * Runs the prerequisite checks for the transaction named in the launching intent and shows a
 * progress screen while they run. onCreate applies the app language, fills the version and
 * transaction labels, and makes any error from AppState.multiAppState end the activity through
 * finishWithError. It then builds the DI graph and runs performPrereqChecks on an io thread. Each
 * result or error goes to SecurityActivityCallback on the main thread, with flag 0 or 1. The
 * subscription is held in a CompositeDisposable that onDestroy clears, and sendTransitionEvent
 * records how long a check took for analytics.
 */
package `in`.gov.valberio.security

import telemetry.analytics.AnalyticsEventFactory
import telemetry.analytics.AnalyticsStore
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import app.security.SecurityActivityCallback
import androidx.activity.ComponentActivity
import com.google.gson.Gson
import app.core.AppInfo
import di.AppScope
import injection.DaggerCoreDI
import `in`.gov.valberio.faceauth.data.models.analytics.dataclasses.TransitionEventData
import `in`.gov.valberio.mellanix.R
import `in`.gov.valberio.utility.errors.ErrorInformation
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import prerequisite.PreRequisiteHandler
import state.AppState

class SecurityActivity : ComponentActivity() {

    /**
     * Nullable and only set in onCreate, so every view access goes through safe calls.
     */
    private var binding: ActivitySecurityBinding? = null
    private lateinit var preRequisiteHandler: PreRequisiteHandler

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val securityBinding = ActivitySecurityBinding.inflate(layoutInflater)
        binding = securityBinding
        setContentView(securityBinding.root)
        // locale
        val locale = Locale(AppInfo.language)
        // Setting the default locale and the resource configuration before the getString calls
        // makes the titles resolve in AppInfo.language.
        Locale.setDefault(locale)
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)

        val createdTimeStamp = this.intent.getStringExtra("app_date_time")

        // For example, appVersion "1.2" on a debug build of flavor "uat" gives "v1.2d u", while a
        // non-debug "prod" build gives "v1.2".
        val appVersionInfoString = StringBuilder()
            .append("v")
            .append(AppInfo.appVersion)
            .append(if(AppInfo.isDebug) "d" else "")
            .append(if(AppInfo.flavor == "prod") "" else " "+AppInfo.flavor[0])

        // StringBuilder appends a missing extra as the text "null", so a launch without
        // transaction_id shows "Txn ID: null".
        val appDateTimeInfoString = StringBuilder()
            .append(createdTimeStamp).append("\n")
            .append("Txn ID: ").append(intent.getStringExtra("transaction_id"))

        binding?.securityVersion?.text = appVersionInfoString.toString()
        binding?.securityTxnInfo?.text = appDateTimeInfoString.toString()

        binding?.securityTitle?.text = getString(R.string.title_name)
        binding?.securityVersionTitle?.text = getString(R.string.version_name_title,AppInfo.appVersion)

        // Tied to this activity's lifecycle, so each ErrorInformation emitted while the activity
        // is active finishes it with that error.
        AppState.multiAppState.observe(this) {
            finishWithError(it)
        }

        binding?.securityChecking?.visibility = View.VISIBLE
        binding?.securityProgress?.visibility = View.VISIBLE


        val coreDi = DaggerCoreDI.builder()
            .appScope(AppScope(this))
            .build()

        preRequisiteHandler = coreDi.preRequisiteChecker()

        var disposable: Disposable? = null

        val startTime = System.currentTimeMillis()
        val txnId = this.intent.getStringExtra("transaction_id")

        // Checks start only when the intent carries transaction_id. Without it nothing is
        // subscribed and the disposable stays null.
        txnId?.let {
            // Subscribing on io keeps the checks off the main thread, and observing on the main
            // thread lets the callback touch views and finish the activity.
            disposable = Observable.create(preRequisiteHandler.performPrereqChecks(txnId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Flag 0 marks an emitted check result.
                    SecurityActivityCallback(this, startTime, 0).invoke(it)
                }, {
                    // Flag 1 marks a terminal error from the check stream.
                    SecurityActivityCallback(this, startTime, 1).invoke(it)
                })
        }

        disposable?.let {
            disposables.add(it)
        }
    }

    /**
     * Returns the error to the caller as Gson JSON under "security_module_result", with result
     * code 2457, then hides the progress views and finishes.
     */
    fun finishWithError(errorInformation: ErrorInformation){
        val resultIntent = Intent()
        resultIntent.putExtra(
            "security_module_result",
            Gson().toJson(errorInformation)
        )

        setResult(2457, resultIntent)

        // if any error came.
        binding?.securityChecking?.visibility = View.GONE
        binding?.securityProgress?.visibility = View.GONE

        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the subscription stops pending check results from reaching a destroyed
        // activity.
        disposables.clear()
    }

    companion object {
        const val DEFAULT_FLAG = 0

        /**
         * Duration is now minus startTime; for example, a start of 1000 and a now of 1450 gives
         * 450 ms.
         */
        fun sendTransitionEvent(activity: SecurityActivity, isSuccess: Boolean, startTime: Long) {
            val duration = System.currentTimeMillis() - startTime
            val transitionEventData: TransitionEventData = AnalyticsEventFactory.createTransitionEvent(AnalyticsEventFactory(),
                "PreRequisiteCheck",
                AnalyticsEventFactory.lastStateName,
                startTime,
                duration,
                isSuccess, 12
            )
            AnalyticsStore.instance.recordTransition(transitionEventData)
            AnalyticsEventFactory.lastStateName = "PreRequisiteCheck"
        }
    }

}
