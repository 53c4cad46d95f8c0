/*
 * Robolectric tests of SecurityActivity's device checks. Each test starts the screen with a fixed
 * date and an optional transaction id. A finished run always sets result 2457 with an
 * ErrorInformation JSON under security_module_result, which awaitResult decodes after pumping the
 * main looper. Each test changes one device condition (adb_enabled, build tags, a stored timeout,
 * shadows adding Play services or its security provider, network capability) and checks which
 * error comes back. With nothing changed the result is UnsupportedGooglePlayService, so a test
 * expecting another error shows that its check runs before the Play services one.
 */
package `in`.gov.valberio.security

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import app.core.AppInfo
import com.google.gson.Gson
import db.ErrorInfo
import host.DeviceShadows
import `in`.gov.valberio.mellanix.R
import `in`.gov.valberio.network.NetworkFixture
import `in`.gov.valberio.utility.errors.ErrorInformation
import `in`.gov.valberio.utility.utils.CustomBuildConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkCapabilities
import prefs.PrefsClient
import prefs.PrefsMode

/**
 * SecurityActivity as CoreActivity starts it, on the simulated device: no Play services, no su,
 * USB debugging off, release keys.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceShadows.DevicePath::class, DeviceShadows.DeviceSu::class])
class SecurityActivityTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own client over the application
     * context. It plants and reads the cipher-mode prefs the activity also uses.
     */
    private val prefs = PrefsClient(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        // AppInfo.config is static and NetworkFixture sets it too, with its own server URL, so it
        // is reset before every test.
        AppInfo.config = CustomBuildConfig(true, "in.gov.valberio.mellanix", "1.3.1", 131, "https://localhost/", "uat", "debug", "en")
    }

    private fun start(txnId: String?): SecurityActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SecurityActivity::class.java)
            .putExtra("app_date_time", "02-01-2026 10:15:00")
        txnId?.let { intent.putExtra("transaction_id", it) }
        // setup() takes the activity through create, start and resume, so the checks are already
        // running when this returns. A null txnId leaves the transaction_id extra out.
        return Robolectric.buildActivity(SecurityActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper while the checks run on the io scheduler, until the screen finishes. */
    private fun awaitResult(activity: SecurityActivity, millis: Long = 30000): ErrorInformation? {
        val deadline = System.currentTimeMillis() + millis
        // Idling the main looper delivers results posted from the io thread. The 10 ms sleep gives
        // that thread time between passes.
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Null means the screen did not finish within the time allowed. Only the test without a
        // transaction id expects that.
        if (!activity.isFinishing) return null
        assertEquals(2457, shadowOf(activity).resultCode)
        val json = shadowOf(activity).resultIntent.getStringExtra("security_module_result")
        return Gson().fromJson(json, ErrorInformation::class.java)
    }

    private fun assertError(expected: ErrorInfo, actual: ErrorInformation?) {
        // Compares the enum's code and message with the decoded fields. A null result fails here,
        // because both actual values are then null.
        assertEquals(expected.errorCode, actual?.errorCode)
        assertEquals(expected.message, actual?.errorMsg)
    }

    private fun text(activity: SecurityActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsVersionDateAndTxnId_andReturnsUsbDebuggingError() {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().contentResolver, "adb_enabled", 1)

        val activity = start("TXN-1")

        assertEquals(activity.getString(R.string.title_name), text(activity, R.id.security_title))
        assertEquals("Version 1.3.1", text(activity, R.id.security_version_title))
        assertEquals("v1.3.1d u", text(activity, R.id.security_version))
        assertEquals("02-01-2026 10:15:00\nTxn ID: TXN-1", text(activity, R.id.security_txn_info))
        assertError(ErrorInfo.UsbDebuggingEnabled, awaitResult(activity))
    }

    @Test
    fun testKeysBuild_returnsRootedDevice() {
        // Build tags containing test-keys give RootedDevice even alongside release-keys, and
        // before the Play services check.
        ShadowBuild.setTags("release-keys,test-keys")

        assertError(ErrorInfo.RootedDevice, awaitResult(start("TXN-2")))
    }

    @Test
    fun withoutPlayServices_returnsUnsupportedGooglePlayService() {
        assertError(ErrorInfo.UnsupportedGooglePlayService, awaitResult(start("TXN-3")))
    }

    @Test
    fun appTimeOut_blocksUntilItExpires_thenIsCleared() {
        // An expiry one hour ahead, stored as a millisecond string in cipher mode, blocks the run
        // with AppTimeOut.
        prefs.putString("app_time_out_till", (System.currentTimeMillis() + 3600000).toString(), PrefsMode.CIPHER)
        assertError(ErrorInfo.AppTimeOut, awaitResult(start("TXN-4")))

        // An expiry 1 ms in the past no longer blocks. The run falls through to the Play services
        // error, and the key is removed.
        prefs.putString("app_time_out_till", (System.currentTimeMillis() - 1).toString(), PrefsMode.CIPHER)
        assertError(ErrorInfo.UnsupportedGooglePlayService, awaitResult(start("TXN-5")))
        assertNull(prefs.getPreferences(PrefsMode.CIPHER).getString("app_time_out_till", null))
    }

    @Test
    @Config(shadows = [DeviceShadows.PlayServicesPresent::class])
    fun playServicesWithoutItsSecurityProvider_returnsNotUptoDateSecurityProvider() {
        assertError(ErrorInfo.NotUptoDateSecurityProvider, awaitResult(start("TXN-6")))
    }

    @Test
    @Config(shadows = [DeviceShadows.PlayServicesPresent::class, DeviceShadows.ProviderInstalled::class])
    fun deviceCheck_needsTheNetwork_thenReturnsTheIntegrityChainsError() {
        // With Play services and its provider present, the device check needs internet capability
        // first, which the simulated device lacks.
        assertError(ErrorInfo.NoNetwork, awaitResult(start("TXN-7")))

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Marks the active network as having internet, so the device check can reach the server on
        // the next start.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        // CoreActivity runs the network module and starts the config bootstrap before this screen.
        NetworkFixture().use { network ->
            assertEquals(ErrorInfo.InternalSNAPI1, network.bootstrap("TXN-8"))

            // Started with the bootstrap's transaction id, the device check fails with the same
            // InternalSNAPI1 the bootstrap returned.
            assertError(ErrorInfo.InternalSNAPI1, awaitResult(start("TXN-8")))
            // The device check asked the server for a nonce of its own before Play Integrity refused.
            assertEquals(2, network.server.calls["/faceRdService/v2/nonce"])
        }
    }

    @Test
    fun withoutTransactionId_noCheckRuns() {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().contentResolver, "adb_enabled", 1)

        val activity = start(null)

        // A 2 s wait is enough here, since nothing should finish without a transaction id.
        assertNull(awaitResult(activity, 2000))
        assertFalse(activity.isFinishing)
        assertEquals("02-01-2026 10:15:00\nTxn ID: null", text(activity, R.id.security_txn_info))
        // No transition_array entry shows the screen recorded no transition analytics.
        assertNull(prefs.getPreferences(PrefsMode.CIPHER).getString("transition_array", null))
    }
}
