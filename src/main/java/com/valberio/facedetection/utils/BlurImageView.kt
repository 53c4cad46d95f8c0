package com.valberio.facedetection.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The image layer over the capture screen's preview (view_overlay).
 */
class BlurImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
