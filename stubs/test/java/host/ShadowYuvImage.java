/*
 * Host side of the camera stand-in: Robolectric's YuvImage cannot encode to JPEG (compressToJpeg writes nothing),
 * so this shadow converts the NV21 data to RGB (BT.601) and lets Bitmap.compress write the JPEG. Register it with
 * {@code @Config(shadows = ShadowYuvImage.class)}; needs {@code @GraphicsMode(NATIVE)}.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage realYuvImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        // Android's YuvImage also encodes YUY2 data, but this shadow returns false for it.
        if (realYuvImage.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] data = realYuvImage.getYuvData();
        int width = realYuvImage.getWidth(), height = realYuvImage.getHeight();
        int[] strides = realYuvImage.getStrides();
        // Android throws IllegalArgumentException for a rectangle outside the image, a quality
        // outside 0 to 100 or a null stream, but nothing here checks them.
        int[] argb = new int[rectangle.width() * rectangle.height()];
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                int luma = data[y * strides[0] + x] & 255;
                int chroma = strides[0] * height + (y / 2) * strides[1] + (x & ~1);
                int v = (data[chroma] & 255) - 128, u = (data[chroma + 1] & 255) - 128;
                int r = clamp(Math.round(luma + 1.402f * v));
                int g = clamp(Math.round(luma - 0.344f * u - 0.714f * v));
                int b = clamp(Math.round(luma + 1.772f * u));
                argb[(y - rectangle.top) * rectangle.width() + x - rectangle.left] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
