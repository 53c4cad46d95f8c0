package camera;

import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Closes the camera frame once face detection on it has finished (kind 26), so the camera delivers the next one.
 */
public final class FrameCloseListener<T> implements OnCompleteListener<T> {
    public final ImageProxy frame;
    public final int kind;

    public FrameCloseListener(ImageProxy frame, int kind) {
        this.frame = frame;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task<T> task) {
        frame.close();
    }
}
