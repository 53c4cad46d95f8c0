/*
 * Shows a guidance screen whose proceed button is enabled only while the terms checkbox is ticked,
 * and passes proceed and cancel taps to callbacks set by the host. onCreateView inflates the
 * layout and builds the binding by looking up each required child in turn. If any child is absent,
 * it fails with that view's resource name. onViewCreated wires the listeners through the binding,
 * so it relies on onCreateView having succeeded. The binding is dropped in onDestroyView, and
 * onResume saves whether the face guide should show again, based on hideGuide.
 */
package app.mellanix.callbacks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import databinding.FragmentGuidanceBinding
import `in`.gov.valberio.mellanix.R
import prefs.PrefsClient
import views.ViewFinder

class GuidanceFragment : Fragment() {
    /**
     * Non-null only from a successful onCreateView until onDestroyView; the !! uses in
     * onViewCreated depend on that window.
     */
    var binding: FragmentGuidanceBinding? = null

    var hideGuide: Boolean = false

    /**
     * When null, a proceed tap does nothing; the cancel callback below works the same way.
     */
    var onProceedCallback: (() -> Unit)? = null

    var onCancelCallback: (() -> Unit)? = null

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        binding!!.btnProceed.setOnClickListener {
            onProceedCallback?.let { it.invoke() }
        }
        binding!!.btnCancel.setOnClickListener {
            onCancelCallback?.let { it.invoke() }
        }
        // Only the checkbox changes the proceed button here; until the first change, the button's
        // enabled state comes from the layout.
        binding!!.cbTerms.setOnCheckedChangeListener { _, isChecked ->
            binding?.btnProceed?.isEnabled = isChecked
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_guidance, container, false)
        // Tracks the id of the view being looked up, for the error message below.
        var id = R.id.btnCancel
        // Each lookup runs only if the one before it found its view, so at the throw id names the
        // first missing view. For example, if cbTerms is absent, id is R.id.cbTerms and the
        // message names that resource.
        val btnCancel = ViewFinder.findChildViewById(view, R.id.btnCancel) as AppCompatButton?
        if (btnCancel != null) {
            id = R.id.btnProceed
            val btnProceed = ViewFinder.findChildViewById(view, R.id.btnProceed) as AppCompatButton?
            if (btnProceed != null) {
                id = R.id.cbTerms
                val cbTerms = ViewFinder.findChildViewById(view, R.id.cbTerms) as AppCompatCheckBox?
                if (cbTerms != null) {
                    id = R.id.imgAadharLogo
                    val imgAadharLogo = ViewFinder.findChildViewById(view, R.id.imgAadharLogo) as ImageView?
                    if (imgAadharLogo != null) {
                        id = R.id.imgBorder
                        val imgBorder = ViewFinder.findChildViewById(view, R.id.imgBorder) as LottieAnimationView?
                        if (imgBorder != null) {
                            id = R.id.imgBorderFourth
                            val imgBorderFourth =
                                ViewFinder.findChildViewById(view, R.id.imgBorderFourth) as LottieAnimationView?
                            if (imgBorderFourth != null) {
                                id = R.id.imgBorderSecond
                                val imgBorderSecond =
                                    ViewFinder.findChildViewById(view, R.id.imgBorderSecond) as LottieAnimationView?
                                if (imgBorderSecond != null) {
                                    id = R.id.imgBorderThird
                                    // imgBorderThird is only checked for presence and is not
                                    // passed into the binding.
                                    if (ViewFinder.findChildViewById(view, R.id.imgBorderThird) as LottieAnimationView? != null) {
                                        id = R.id.txtAadhar
                                        val txtAadhar =
                                            ViewFinder.findChildViewById(view, R.id.txtAadhar) as AppCompatTextView?
                                        if (txtAadhar != null) {
                                            // The layout root must be a ScrollView; any other root
                                            // type throws ClassCastException here.
                                            val root = view as ScrollView
                                            binding = FragmentGuidanceBinding(
                                                root,
                                                btnCancel,
                                                btnProceed,
                                                cbTerms,
                                                imgAadharLogo,
                                                imgBorder,
                                                imgBorderFourth,
                                                imgBorderSecond,
                                                txtAadhar,
                                            )
                                            return root
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after some lookup returned null; the message uses the full resource name
        // rather than the bare integer id.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        // Cleared before the super call so the fragment holds no references to the destroyed
        // views.
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Stores whether the face guide should be shown again next time.
        val preference = context?.let { PrefsClient(it) }
        if (hideGuide) {
            preference?.putBoolean("show_face_guide", false)
        } else {
            preference?.putBoolean("show_face_guide", true)
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
