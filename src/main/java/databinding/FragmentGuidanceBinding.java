/*
 * A plain holder for the fragment_guidance views, filled only through the constructor. It looks
 * nothing up itself, so whoever builds it decides which views the fields point at.
 */
package databinding;

import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;

/**
 * The views of fragment_guidance.xml that the face-capture guide uses.
 */
public final class FragmentGuidanceBinding {
    /**
     * The layout's top view is a ScrollView, so the whole guide scrolls as one piece.
     */
    public final ScrollView root;
    public final AppCompatButton btnCancel;
    public final AppCompatButton btnProceed;
    public final AppCompatCheckBox cbTerms;
    public final ImageView imgAadharLogo;
    /**
     * Three Lottie animation views, kept apart so each can be driven on its own.
     */
    public final LottieAnimationView imgBorder;
    public final LottieAnimationView imgBorderFourth;
    public final LottieAnimationView imgBorderSecond;
    public final AppCompatTextView txtAadhar;

    public FragmentGuidanceBinding(ScrollView root, AppCompatButton btnCancel, AppCompatButton btnProceed,
                                   AppCompatCheckBox cbTerms, ImageView imgAadharLogo, LottieAnimationView imgBorder,
                                   LottieAnimationView imgBorderFourth, LottieAnimationView imgBorderSecond,
                                   AppCompatTextView txtAadhar) {
        // Every field is final and set exactly once here; no argument is checked, so a null passed
        // in stays null.
        this.root = root;
        this.btnCancel = btnCancel;
        this.btnProceed = btnProceed;
        this.cbTerms = cbTerms;
        this.imgAadharLogo = imgAadharLogo;
        this.imgBorder = imgBorder;
        this.imgBorderFourth = imgBorderFourth;
        this.imgBorderSecond = imgBorderSecond;
        this.txtAadhar = txtAadhar;
    }
}
