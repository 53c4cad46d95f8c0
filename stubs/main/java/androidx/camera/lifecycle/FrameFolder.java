// Stand-in for CameraX (androidx.camera:camera-lifecycle), which is not served: reads the stand-in camera's frames
// from image files and converts each to NV21 once.
package androidx.camera.lifecycle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class FrameFolder {
    final File folder;
    private final List<File> files = new ArrayList<>();
    private final Frame[] decoded;
    private int next;

    FrameFolder(File folder) {
        this.folder = folder;
        File[] listed = folder.listFiles();
        if (listed != null) {
            Arrays.sort(listed);
            for (File file : listed) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                    files.add(file);
                }
            }
        }
        decoded = new Frame[files.size()];
    }

    /** The next frame, after the last the first again; null when the folder holds no image. */
    Frame next() {
        if (files.isEmpty()) {
            return null;
        }
        int index = next;
        next = (next + 1) % files.size();
        if (decoded[index] == null) {
            Bitmap bitmap;
            try {
                byte[] bytes = Files.readAllBytes(files.get(index).toPath());
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + files.get(index), e);
            }
            if (bitmap == null) {
                throw new IllegalStateException("Not an image: " + files.get(index));
            }
            // YUV 4:2:0 needs even sizes: an odd last row or column is dropped.
            int width = bitmap.getWidth() & ~1, height = bitmap.getHeight() & ~1;
            if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            }
            decoded[index] = new Frame(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        }
        return decoded[index];
    }

    static final class Frame {
        final Bitmap bitmap;
        final int width, height;
        /** Y plane, then interleaved V/U at half resolution (NV21). */
        final byte[] nv21;

        Frame(Bitmap bitmap) {
            this.bitmap = bitmap;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int[] argb = new int[width * height];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
            nv21 = new byte[width * height * 3 / 2];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int c = argb[y * width + x];
                    int r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
                    nv21[y * width + x] = (byte) clamp(Math.round(0.299f * r + 0.587f * g + 0.114f * b));
                    if ((x & 1) == 0 && (y & 1) == 0) {
                        int chroma = width * height + (y / 2) * width + x;
                        nv21[chroma] = (byte) clamp(Math.round(0.5f * r - 0.4187f * g - 0.0813f * b + 128));
                        nv21[chroma + 1] = (byte) clamp(Math.round(-0.1687f * r - 0.3313f * g + 0.5f * b + 128));
                    }
                }
            }
        }

        private static int clamp(int value) {
            return Math.max(0, Math.min(255, value));
        }
    }
}
