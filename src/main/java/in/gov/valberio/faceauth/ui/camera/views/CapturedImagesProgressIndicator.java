/*
 * Row of per-image status indicators: setting the image count clears the layout and inflates one
 * indicator view per image, each reset to enabled, not selected and not activated.
 */
package in.gov.valberio.faceauth.ui.camera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import in.gov.valberio.mellanix.R;

public final class CapturedImagesProgressIndicator extends LinearLayout {
  public int imageStatusCount;
  public int numberOfImages;

  public CapturedImagesProgressIndicator(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
  }

  public final int getNumberOfImages() {
    return this.numberOfImages;
  }

  public final void setNumberOfImages(int value) {
    this.numberOfImages = value;
    this.removeAllViews();
    int counter = 0;
    // A count of zero or less leaves the layout empty, and the loop bound is read once before
    // looping.
    for (int i = this.numberOfImages; counter < i; ++counter) {
      // Each pass appends a new child to this layout; inflate returns that child, not the layout.
      final View view =
          LayoutInflater.from(getContext())
              .inflate(R.layout.captured_image_status_indicator_view, this, false);
      addView(view);

      // status_view is looked up inside the new child, so each indicator resets only its own
      // status view.
      View statusView = view.findViewById(R.id.status_view);
      statusView.setEnabled(true);

      statusView = view.findViewById(R.id.status_view);
      statusView.setSelected(false);

      statusView = view.findViewById(R.id.status_view);
      statusView.setActivated(false);
    }
  }
}
