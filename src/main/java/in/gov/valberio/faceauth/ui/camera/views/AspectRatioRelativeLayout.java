/*
 * RelativeLayout that shrinks one side of its measured size so that the width-to-height ratio
 * matches the one given to setAspectRatio, then reports the fitted size to an optional listener.
 * setAspectRatio stores the ratio and schedules a relayout about 50 ms later through a Handler,
 * which needs a thread with a Looper. Until both ratio values are non-zero, onMeasure keeps the
 * size from the measure specs and does not notify the listener.
 */
package in.gov.valberio.faceauth.ui.camera.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * AspectRatioRelativeLayout
 *
 * <p>RelativeLayout that keeps its measured size at a given aspect ratio
 */
public class AspectRatioRelativeLayout extends RelativeLayout {
  public static final int DEFAULT_STATE = 0;
  public AspectRatioRelativeLayout.OnSizeChangedListener listener;
  public int ratioWidth = 0;
  public int ratioHeight = 0;

  public AspectRatioRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs, DEFAULT_STATE);
  }

  public void setAspectRatio(int width, int height) {
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Size cannot be negative.");
    }
    ratioWidth = width;
    ratioHeight = height;
    new Handler().postDelayed(this::requestLayout, 50);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int calculatedWidth = MeasureSpec.getSize(widthMeasureSpec);
    int calculatedHeight = MeasureSpec.getSize(heightMeasureSpec);
    if (ratioWidth == DEFAULT_STATE || ratioHeight == DEFAULT_STATE) {
      // No aspect ratio set yet: keep the measured size.
      this.setMeasuredDimension(calculatedWidth, calculatedHeight);
    } else {
      // Example: with 1080x1920 available and a 3:4 ratio, 1080 < 1920*3/4 = 1440, so the height
      // becomes 1080*4/3 = 1440, and the side that would overflow is cut to fit.
      if (calculatedWidth < calculatedHeight * ratioWidth / ratioHeight) {
        calculatedHeight = calculatedWidth * ratioHeight / ratioWidth;
      } else {
        calculatedWidth = calculatedHeight * ratioWidth / ratioHeight;
      }
      setMeasuredDimension(calculatedWidth, calculatedHeight);
      if (listener != null) {
        listener.onSizeChanged(calculatedWidth, calculatedHeight);
      }
    }
  }

  /**
   * CALLBACK: OnSizeChangedListener
   *
   * <p>Custom callback receiving the size set in onMeasure
   */
  public interface OnSizeChangedListener {
    void onSizeChanged(int parentWidth, int parentHeight);
  }
}
