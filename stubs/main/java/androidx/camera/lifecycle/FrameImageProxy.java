// Stand-in for CameraX (androidx.camera:camera-lifecycle), which is not served: a stand-in camera frame as an
// ImageProxy over a YUV_420_888 media image whose U and V planes share the NV21 chroma bytes, as many devices give.
package androidx.camera.lifecycle;

import android.graphics.ImageFormat;
import android.media.Image;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

final class FrameImageProxy implements ImageProxy {
    private final FrameFolder.Frame frame;
    private final FrameImage image;
    private volatile boolean closed;

    FrameImageProxy(FrameFolder.Frame frame) {
        this.frame = frame;
        this.image = new FrameImage(frame);
    }

    boolean isClosed() {
        return closed;
    }

    @Override
    public int getWidth() {
        return frame.width;
    }

    @Override
    public int getHeight() {
        return frame.height;
    }

    @Override
    public ImageInfo getImageInfo() {
        return () -> 0;
    }

    @Override
    public Image getImage() {
        return image;
    }

    /**
     * This only sets the flag the provider polls, whereas CameraX's ImageProxy close also closes
     * the wrapped media image and releases its buffers.
     */
    @Override
    public void close() {
        closed = true;
    }

    private static final class FrameImage extends Image {
        private final FrameFolder.Frame frame;
        private final Plane[] planes;
        private final long timestamp = System.nanoTime();

        FrameImage(FrameFolder.Frame frame) {
            this.frame = frame;
            int luma = frame.width * frame.height, chroma = luma / 2;
            planes = new Plane[]{
                    new FramePlane(ByteBuffer.wrap(frame.nv21, 0, luma).slice().asReadOnlyBuffer(), frame.width, 1),
                    new FramePlane(ByteBuffer.wrap(frame.nv21, luma + 1, chroma - 1).slice().asReadOnlyBuffer(), frame.width, 2),
                    new FramePlane(ByteBuffer.wrap(frame.nv21, luma, chroma - 1).slice().asReadOnlyBuffer(), frame.width, 2)};
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return frame.width;
        }

        @Override
        public int getHeight() {
            return frame.height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        /**
         * This does nothing, so the planes stay readable afterwards; a closed android.media.Image
         * throws IllegalStateException on most calls.
         */
        @Override
        public void close() {
        }
    }

    private static final class FramePlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride, pixelStride;

        FramePlane(ByteBuffer buffer, int rowStride, int pixelStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
