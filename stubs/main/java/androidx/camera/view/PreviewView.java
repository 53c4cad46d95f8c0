// Stand-in for CameraX (androidx.camera:camera-view), which is not served: shows the latest preview frame,
// centre-cropped, mirrored for the front lens.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.core.Preview;

public final class PreviewView extends FrameLayout {
    private final ImageView frameView;

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return request -> {
            frameView.setScaleX(request.mirrored ? -1f : 1f);
            frameView.setImageBitmap(request.frame);
        };
    }
}
