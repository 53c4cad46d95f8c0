// Stand-in for CameraX (androidx.camera:camera-core), which is not served: one camera frame.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    int getWidth();

    int getHeight();

    ImageInfo getImageInfo();

    /** The frame as a YUV_420_888 media image. */
    Image getImage();

    @Override
    void close();
}
