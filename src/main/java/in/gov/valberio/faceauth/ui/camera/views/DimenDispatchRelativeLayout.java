/*
 * RelativeLayout whose measured width can be set from outside: setUpdatedWidth stores a new width
 * and requests a relayout, and onMeasure then replaces the measured width and keeps the measured
 * height.
 */
package in.gov.valberio.faceauth.ui.camera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public final class DimenDispatchRelativeLayout extends RelativeLayout {
  public int updatedWidth;

  public DimenDispatchRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // A zero or negative value keeps the normally measured width.
    if (this.updatedWidth > 0) {
      this.setMeasuredDimension(this.updatedWidth, this.getMeasuredHeight());
    }
  }

  public final void setUpdatedWidth(int width) {
    if (this.updatedWidth != width) {
      this.updatedWidth = width;
      this.requestLayout();
    }
  }
}
