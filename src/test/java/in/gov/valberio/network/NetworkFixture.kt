package `in`.gov.valberio.network

import android.os.Looper
import app.config.AppConfigManager
import app.core.AppInfo
import app.dallavan.CaptureMode
import app.dallavan.DallaVanActions
import app.journey.ApiCaller
import app.network.TokenServiceMode
import app.network.TracingInterceptor
import app.network.ConnectionTask
import app.token.TokenRepositoryImpl
import app.util.EncryptedPrefs
import `in`.gov.valberio.network.models.HeaderInfo
import `in`.gov.valberio.utility.utils.CustomBuildConfig
import io.reactivex.Observable
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import prefs.PrefsClient
import standin.AndroidKeyStoreProvider
import standin.StandInServer

/**
 * The network module as the program wires it (NetworkActivity), pointed at the stand-in server on
 * 127.0.0.1, with a fresh key store and fresh statics.
 */
internal class NetworkFixture : AutoCloseable {
    val server: StandInServer = StandInServer().start()
    val activity: NetworkActivity
    val header = HeaderInfo("in.gov.valberio.mellanix", "1.3.1", "test-device", "Android", "35")

    init {
        resetProcessState()
        DallaVanActions.operation = CaptureMode.FACE_CAPTURE
        DallaVanActions.actionName = "CAPTURE"
        AppInfo.config = CustomBuildConfig(true, "in.gov.valberio.mellanix", "1.3.1", 131, server.baseUrl(), "uat", "debug", "en")
        activity = Robolectric.buildActivity(NetworkActivity::class.java).create().get()
    }

    val prefs: PrefsClient get() = AppConfigManager.sharedPrefHandler as PrefsClient

    fun pref(key: String): String? = EncryptedPrefs.getEncryptedString(prefs, key)

    /**
     * The config bootstrap as CoreActivity starts it (ApiCaller.callApi): bundled config and
     * certificates are stored, then the Play Integrity step decides. Returns what reached the
     * journey's callback, or "completed" when the bootstrap went through.
     */
    fun bootstrap(txnId: String): Any? {
        var outcome: Any? = null
        Observable.create<Any?> { emitter -> ApiCaller().callApi(txnId, ConnectionTask(emitter, 4)) { outcome = it } }
            .subscribe { outcome = "completed" }
        awaitMain { outcome != null }
        return outcome
    }

    /** Runs the main looper (where results are delivered) until done holds, at most 30 s. */
    fun awaitMain(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    override fun close() {
        server.close()
    }

    companion object {
        /** A fresh key store and fresh network statics, as in a new process. */
        fun resetProcessState() {
            AndroidKeyStoreProvider.install()
            AndroidKeyStoreProvider.deleteAllKeys()
            AppConfigManager.appConfiguration = null
            AppConfigManager.appCertificates = null
            TokenRepositoryImpl.hashMismatchCount = 0
            TracingInterceptor.processingMode = TokenServiceMode.NA
        }
    }
}
