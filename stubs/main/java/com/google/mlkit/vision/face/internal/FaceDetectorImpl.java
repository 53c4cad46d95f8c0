// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which is not served. A plain, deterministic
// detector over the image's luminance: a face is a bright region, clearly brighter than the background (the median
// of the image border), covering at least 2% of the image and enclosing at least two darker features (eyes, mouth).
// Its holes give the landmarks; an eye's openness is its hole's height over its width (an open eye is round, a
// closed one a line); the head's yaw follows how far the eyes sit off the face's centre.
package com.google.mlkit.vision.face.internal;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import face.model.DetectedFace;
import face.model.FaceDetectorOptions;
import face.model.FaceLandmark;
import face.model.LifecycleCloseable;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import j9.ImageInput;

/**
 * Faces are found only where they are brighter than the background, by a luminance threshold,
 * where ML Kit uses a trained model; a face darker than its surroundings, or one without two
 * enclosed darker holes, is never reported.
 */
public final class FaceDetectorImpl implements LifecycleCloseable {
    /** Landmark types, as ML Kit numbers them ("left" is the subject's left: the right side of the image). */
    public static final int MOUTH_BOTTOM = 0, LEFT_EYE = 4, MOUTH_LEFT = 5, NOSE_BASE = 6, RIGHT_EYE = 10, MOUTH_RIGHT = 11;
    /** FaceDetectorOptions: mode 2 = all landmarks / all classifications. */
    private static final int MODE_ALL = 2;
    private static final int MIN_CONTRAST = 40;
    /**
     * This is a fixed share of the image area, whereas ML Kit takes a minimum face size from its
     * options, a head width over image width ratio of 0.1 by default.
     */
    private static final float MIN_FACE_AREA = 0.02f;

    private final FaceDetectorOptions options;
    private volatile boolean closed;

    public FaceDetectorImpl(FaceDetectorOptions options) {
        this.options = options;
    }

    /** The faces in the image, largest first. The task is already complete. */
    public Task<List<DetectedFace>> process(ImageInput image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This detector is already closed!"));
        }
        try {
            // Detection runs on the calling thread before this returns, whereas ML Kit runs it on
            // a background executor and completes the task later.
            return Tasks.forResult(detect(Luma.of(image)));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    private List<DetectedFace> detect(Luma luma) {
        int w = luma.width, h = luma.height;
        List<DetectedFace> faces = new ArrayList<>();
        int background = luma.borderMedian(), brightest = 0;
        for (int v : luma.values) {
            brightest = Math.max(brightest, v);
        }
        if (brightest - background < MIN_CONTRAST) {
            return faces;
        }
        int threshold = (background + brightest) / 2;
        boolean[] bright = new boolean[w * h];
        for (int i = 0; i < bright.length; i++) {
            bright[i] = luma.values[i] >= threshold;
        }
        int[] labels = new int[w * h];
        List<Region> regions = new ArrayList<>();
        for (int i = 0; i < bright.length; i++) {
            if (bright[i] && labels[i] == 0) {
                Region region = Region.fill(bright, true, labels, regions.size() + 1, i, w, h, null);
                if (region.area >= MIN_FACE_AREA * w * h) {
                    regions.add(region);
                } else {
                    region.relabel(labels, -1);
                }
            }
        }
        regions.sort((a, b) -> b.area - a.area);
        for (Region region : regions) {
            DetectedFace face = describe(luma, labels, region);
            if (face != null) {
                faces.add(face);
            }
        }
        return faces;
    }

    /** The face of one bright region, from the darker holes it encloses; null if it encloses fewer than two. */
    private DetectedFace describe(Luma luma, int[] labels, Region face) {
        int w = luma.width;
        Rect box = face.box;
        // Non-face pixels of the box reached from its border lie outside the face; the others are its holes.
        boolean[] other = new boolean[box.width() * box.height()];
        for (int y = box.top; y < box.bottom; y++) {
            for (int x = box.left; x < box.right; x++) {
                other[(y - box.top) * box.width() + x - box.left] = labels[y * w + x] != face.label;
            }
        }
        int[] marks = new int[other.length];
        for (int y = 0; y < box.height(); y++) {
            for (int x = 0; x < box.width(); x++) {
                boolean border = x == 0 || y == 0 || x == box.width() - 1 || y == box.height() - 1;
                int i = y * box.width() + x;
                if (border && other[i] && marks[i] == 0) {
                    Region.fill(other, true, marks, -1, i, box.width(), box.height(), null);
                }
            }
        }
        List<Region> holes = new ArrayList<>();
        int minHole = Math.max(4, face.area / 2000);
        for (int i = 0; i < other.length; i++) {
            if (other[i] && marks[i] == 0) {
                Region hole = Region.fill(other, true, marks, holes.size() + 1, i, box.width(), box.height(), box);
                if (hole.area >= minHole) {
                    holes.add(hole);
                }
            }
        }
        if (holes.size() < 2) {
            return null;
        }
        float centreX = box.exactCenterX();
        float eyeBand = box.top + 0.55f * box.height(), mouthBand = box.top + 0.6f * box.height();
        Region imageLeftEye = null, imageRightEye = null, mouth = null;
        for (Region hole : holes) {
            PointF c = hole.centroid();
            if (c.y < eyeBand) {
                if (c.x < centreX) {
                    imageLeftEye = larger(imageLeftEye, hole);
                } else {
                    imageRightEye = larger(imageRightEye, hole);
                }
            } else if (c.y > mouthBand) {
                mouth = larger(mouth, hole);
            }
        }
        // The subject's right eye shows on the left of the image.
        PointF rightEye = imageLeftEye != null ? imageLeftEye.centroid() : new PointF(box.left + 0.3f * box.width(), box.top + 0.38f * box.height());
        PointF leftEye = imageRightEye != null ? imageRightEye.centroid() : new PointF(box.left + 0.7f * box.width(), box.top + 0.38f * box.height());
        Rect mouthBox = mouth != null ? mouth.box : new Rect(Math.round(box.left + 0.35f * box.width()), Math.round(box.top + 0.72f * box.height()),
                Math.round(box.left + 0.65f * box.width()), Math.round(box.top + 0.78f * box.height()));
        float eyesX = (leftEye.x + rightEye.x) / 2, eyesY = (leftEye.y + rightEye.y) / 2;
        float headAngle = (float) Math.toDegrees(Math.asin(Math.max(-1f, Math.min(1f, (eyesX - centreX) / (box.width() / 2f)))));
        List<FaceLandmark> landmarks = new ArrayList<>();
        // With all landmarks, ML Kit also reports both cheeks and both ears; this stub reports
        // only the eyes, mouth corners, mouth bottom and nose base.
        if (options.landmarkMode == MODE_ALL) {
            float mouthY = mouthBox.exactCenterY();
            landmarks.add(new FaceLandmark(LEFT_EYE, leftEye));
            landmarks.add(new FaceLandmark(RIGHT_EYE, rightEye));
            landmarks.add(new FaceLandmark(MOUTH_LEFT, new PointF(mouthBox.right, mouthY)));
            landmarks.add(new FaceLandmark(MOUTH_RIGHT, new PointF(mouthBox.left, mouthY)));
            landmarks.add(new FaceLandmark(MOUTH_BOTTOM, new PointF(mouthBox.exactCenterX(), mouthBox.bottom)));
            landmarks.add(new FaceLandmark(NOSE_BASE, new PointF(eyesX, eyesY + 0.6f * (mouthBox.top - eyesY))));
        }
        Float leftOpen = null, rightOpen = null;
        // ML Kit's full classification also gives a smiling probability; this stub computes only
        // the two eye-open values.
        if (options.classificationMode == MODE_ALL) {
            leftOpen = openness(imageRightEye);
            rightOpen = openness(imageLeftEye);
        }
        // Only one head angle, the yaw, is estimated, whereas ML Kit also reports pitch and roll.
        return new DetectedFace(box, headAngle, leftOpen, rightOpen, landmarks);
    }

    private static Region larger(Region kept, Region candidate) {
        return kept == null || candidate.area > kept.area ? candidate : kept;
    }

    /** 1 for a round eye, 0 for a slit (height at most a fifth of the width) or no eye. */
    private static float openness(Region eye) {
        if (eye == null) {
            return 0f;
        }
        float ratio = eye.box.height() / (float) eye.box.width();
        return Math.max(0f, Math.min(1f, (ratio - 0.2f) / 0.6f));
    }

    /** A 4-connected set of pixels. */
    private static final class Region {
        final int label;
        final Rect box;
        int area;
        long sumX, sumY;
        final List<Integer> pixels = new ArrayList<>();

        private Region(int label, Rect box) {
            this.label = label;
            this.box = box;
        }

        /** Labels every pixel connected to start whose mask value is wanted; offset moves the box into image coordinates. */
        static Region fill(boolean[] mask, boolean wanted, int[] labels, int label, int start, int w, int h, Rect offset) {
            int dx = offset != null ? offset.left : 0, dy = offset != null ? offset.top : 0;
            Region region = new Region(label, new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE));
            ArrayDeque<Integer> stack = new ArrayDeque<>();
            labels[start] = label;
            stack.push(start);
            while (!stack.isEmpty()) {
                int i = stack.pop(), x = i % w, y = i / w;
                region.pixels.add(i);
                region.area++;
                region.sumX += x + dx;
                region.sumY += y + dy;
                region.box.union(x + dx, y + dy, x + dx + 1, y + dy + 1);
                int[] neighbours = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
                for (int n : neighbours) {
                    if (n >= 0 && mask[n] == wanted && labels[n] == 0) {
                        labels[n] = label;
                        stack.push(n);
                    }
                }
            }
            return region;
        }

        void relabel(int[] labels, int label) {
            for (int i : pixels) {
                labels[i] = label;
            }
        }

        PointF centroid() {
            return new PointF(sumX / (float) area + 0.5f, sumY / (float) area + 0.5f);
        }
    }

    /** The image's luminance (0-255), upright. */
    private static final class Luma {
        final int width, height;
        final int[] values;

        private Luma(int width, int height, int[] values) {
            this.width = width;
            this.height = height;
            this.values = values;
        }

        static Luma of(ImageInput input) {
            int w = input.width, h = input.height;
            int[] values = new int[w * h];
            if (input.bitmap != null) {
                w = input.bitmap.getWidth();
                h = input.bitmap.getHeight();
                values = new int[w * h];
                input.bitmap.getPixels(values, 0, w, 0, 0, w, h);
                for (int i = 0; i < values.length; i++) {
                    int c = values[i];
                    values[i] = (299 * ((c >> 16) & 255) + 587 * ((c >> 8) & 255) + 114 * (c & 255)) / 1000;
                }
            } else {
                Image.Plane plane = input.mediaImage.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer().duplicate();
                buffer.rewind();
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        values[y * w + x] = buffer.get(y * plane.getRowStride() + x * plane.getPixelStride()) & 255;
                    }
                }
            }
            return rotate(new Luma(w, h, values), input.rotationDegrees);
        }

        /** Turns the image clockwise by the given degrees (0, 90, 180, 270). */
        static Luma rotate(Luma luma, int degrees) {
            int turns = ((degrees / 90) % 4 + 4) % 4;
            for (int t = 0; t < turns; t++) {
                int w = luma.width, h = luma.height;
                int[] turned = new int[w * h];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        turned[x * h + (h - 1 - y)] = luma.values[y * w + x];
                    }
                }
                luma = new Luma(h, w, turned);
            }
            return luma;
        }

        int borderMedian() {
            int[] border = new int[2 * width + 2 * height];
            int n = 0;
            for (int x = 0; x < width; x++) {
                border[n++] = values[x];
                border[n++] = values[(height - 1) * width + x];
            }
            for (int y = 0; y < height; y++) {
                border[n++] = values[y * width];
                border[n++] = values[y * width + width - 1];
            }
            Arrays.sort(border, 0, n);
            return border[n / 2];
        }
    }
}
