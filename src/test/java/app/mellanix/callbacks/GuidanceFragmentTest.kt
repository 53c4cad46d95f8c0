/*
 * Robolectric tests of GuidanceFragment hosted in a bare AppCompatActivity. One test checks that
 * the proceed button follows the terms checkbox and that each button runs its callback once. The
 * other checks that resuming writes show_face_guide to the cipher-mode preferences, depending on
 * hideGuide.
 */
package app.mellanix.callbacks

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefs.PrefsClient
import prefs.PrefsMode

@RunWith(RobolectricTestRunner::class)
class GuidanceFragmentTest {
    /**
     * setup brings the activity to resumed, and commitNow attaches the fragment synchronously.
     * Idling then runs the work posted to the main looper.
     */
    private fun show(fragment: GuidanceFragment): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun proceedIsEnabledOnlyWhileTheTermsAreCheckedAndRunsTheProceedCallback() {
        // Records the callbacks in the order they run.
        val calls = mutableListOf<String>()
        val fragment = GuidanceFragment().apply {
            onProceedCallback = { calls.add("proceed") }
            onCancelCallback = { calls.add("cancel") }
        }
        show(fragment)
        val binding = fragment.binding!!
        assertFalse(binding.btnProceed.isEnabled)
        binding.cbTerms.performClick()
        assertTrue(binding.btnProceed.isEnabled)
        binding.btnProceed.performClick()
        assertEquals(listOf("proceed"), calls)
        // Unchecking the terms disables proceed again, while cancel still runs its callback.
        binding.cbTerms.performClick()
        assertFalse(binding.btnProceed.isEnabled)
        binding.btnCancel.performClick()
        assertEquals(listOf("proceed", "cancel"), calls)
    }

    @Test
    fun resumingStoresWhetherTheGuideShowsAgain() {
        val activity = show(GuidanceFragment())
        val prefs = PrefsClient(activity).getPreferences(PrefsMode.CIPHER)
        // The default here is false, so a true result shows the fragment wrote true.
        assertTrue(prefs.getBoolean("show_face_guide", false))
        // A second fragment with hideGuide set, in a new activity, overwrites the key. The default
        // of true shows that false was written.
        show(GuidanceFragment().apply { hideGuide = true })
        assertFalse(prefs.getBoolean("show_face_guide", true))
    }
}
