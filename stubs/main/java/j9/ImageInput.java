// Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common), taken by the face-detector stand-in since ML Kit
// face detection is not served: the image handed to the face detector, either a bitmap or a YUV_420_888 media image
// with its rotation.
package j9;

import android.graphics.Bitmap;
import android.media.Image;

public final class ImageInput {
    public final Bitmap bitmap;
    public final Image mediaImage;
    public final int width;
    public final int height;
    public final int rotationDegrees;

    public ImageInput(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.mediaImage = null;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.rotationDegrees = 0;
    }

    public ImageInput(Image image, int width, int height, int rotationDegrees) {
        this.bitmap = null;
        this.mediaImage = image;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
    }

    /** ML Kit's usage logging of the input; the stand-in logs nothing. */
    public static void logImageInfo(int format, int source, int height, int width, int byteSize, int rotation, long startMs) {
    }
}
