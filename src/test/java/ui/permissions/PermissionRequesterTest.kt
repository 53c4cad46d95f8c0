/*
 * Robolectric tests of the permission and update dialog helpers. They call the click listeners
 * directly, with a null dialog, on a bare Activity. The first test follows request code 7 from
 * PermissionRequester's system request, through the settings button that opens the app's details
 * page, to the retry button, which fires onAllGranted once the shadow application grants the
 * camera. The second checks that the store button opens the Play Store page for the config's
 * package, then runs its callback. It also checks that UpdateClickListener, given null as its
 * third argument, runs its failure callback rather than its success one.
 */
package ui.permissions

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import `in`.gov.valberio.utility.utils.CustomBuildConfig
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefs.PrefsClient

@RunWith(RobolectricTestRunner::class)
class PermissionRequesterTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun requestsPendingPermissions_dialogButtonsRequestAgain_allGrantedCallsBack() {
        val requester = PermissionRequester(activity)
        var grantedCode: Any? = null
        requester.onAllGranted = { code: Any? -> grantedCode = code }

        requester.requestPermissions(7, arrayOf(Manifest.permission.CAMERA))
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(7, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        // The camera is still denied, so the callback has not run.
        assertNull(grantedCode)

        SettingsOpenListener(activity, requester, 7).onClick(null, DialogInterface.BUTTON_POSITIVE)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:" + activity.packageName, settings.dataString)
        assertNull(grantedCode)

        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // With the camera granted, retrying calls onAllGranted with the same code, 7.
        PermissionRetryListener(requester, 7).onClick(null, DialogInterface.BUTTON_POSITIVE)
        assertEquals(7, grantedCode)
    }

    @Test
    fun updateButtons_openTheStorePage_thenRunTheirCallback() {
        val config = CustomBuildConfig(false, "in.gov.valberio.mellanix", "1.3.1", 131, "https://localhost/", "prod", "release", "en")
        val updates = UpdateDialogBuilder(activity, PrefsClient(activity))
        val ran = ArrayList<String>()

        StoreRedirectListener(updates, config) { ran.add("update") }.onClick(null, DialogInterface.BUTTON_POSITIVE)
        assertEquals("https://play.google.com/store/apps/details?id=in.gov.valberio.mellanix",
            shadowOf(activity).nextStartedActivity.dataString)
        SuccessClickListener { ran.add("later") }.onClick(null, DialogInterface.BUTTON_NEGATIVE)
        UpdateClickListener(updates, config, null, { ran.add("success") }, { ran.add("failure") })
            .onClick(null, DialogInterface.BUTTON_POSITIVE)

        assertEquals(listOf("update", "later", "failure"), ran)
    }
}
