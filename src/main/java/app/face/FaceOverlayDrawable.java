/*
 * An overlay graphic that checks two things: whether a detected face lies inside a target square
 * centred on the canvas, and whether its head angle is within 45 degrees either way. It reports
 * both results to a three-argument listener and sets the overlay's status circle under drawLock.
 * The face box is mapped to view coordinates with the inherited scale and the overlay offsets, and
 * it is flipped horizontally when the overlay is mirrored. The target square is computed on the
 * first draw that has a face and is cached in faceBounds.
 */
package app.face;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import kotlin.jvm.internal.Intrinsics;

import facecheck.OverlayDefaults;
import app.facecheck.OverlayGraphic;

import kotlin.jvm.functions.Function3;

import com.valberio.facedetection.utils.GraphicOverlay;

import face.model.DetectedFace;

public final class FaceOverlayDrawable extends OverlayGraphic {
    public RectF faceBounds;
    public final GraphicOverlay overlay;
    public final DetectedFace faceData;
    public final Function3 listener;

    public FaceOverlayDrawable(GraphicOverlay overlay, DetectedFace face, Function3 listener) {
        super(overlay);
        Intrinsics.checkNotNull(listener, "faceValidationListener");
        this.overlay = overlay;
        this.faceData = face;
        this.listener = listener;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(30.0f);
    }

    @Override
    public final void draw(Canvas canvas) {
        Intrinsics.checkNotNull(canvas, "canvas");
        GraphicOverlay overlay = this.overlay;
        Function3 listener = this.listener;
        DetectedFace faceData = this.faceData;
        
        // With no face, the listener gets (0, false, false), the circle is drawn with false, and
        // faceBounds stays uncomputed.
        if (faceData == null) {
            listener.invoke(0.0f, false, false);

            if (overlay != null) {
                synchronized (overlay.drawLock) {
                    GraphicOverlay.drawStatusCircle(false);
                }
                overlay.postInvalidate();
            }
        } else {
            float centerX = faceData.boundingBox.centerX();
            GraphicOverlay baseOverlay = graphicOverlay;
            // Mirroring flips x across the overlay width after scaling and offsetting. For
            // example, width 1080, scaled x 400 and offsetX 40 give 1080 - 360 = 720.
            if (baseOverlay.mirrored) {
                centerX = baseOverlay.getWidth() - (scale(centerX) - baseOverlay.offsetX);
            } else {
                centerX = scale(centerX) - baseOverlay.offsetX;
            }
            
            float centerY = scale(faceData.boundingBox.centerY()) - baseOverlay.offsetY;

            RectF rect;
            // The square is computed once and then kept, so a later change in canvas size does not
            // move it. For example, a 1080x1920 canvas with radius 300 gives x from 240 to 840 and
            // y from 660 to 1260; the radius is truncated to an int.
            if (this.faceBounds == null) {
                int halfWidth = canvas.getWidth() / 2;
                int halfHeight = canvas.getHeight() / 2;
                Point center = new Point(halfWidth, halfHeight);
                int halfSize = (int) OverlayDefaults.radius;
                rect = new RectF(center.x - halfSize, center.y - halfSize, 
                                 center.x + halfSize, center.y + halfSize);
                this.faceBounds = rect;
            }

            // Rebuilds the face box around the mapped centre using scaled half-extents, so only
            // the size of the image box carries over, not its position.
            RectF faceRect = new RectF(
                    centerX - scale(faceData.boundingBox.width() / 2.0f),
                    centerY - scale(faceData.boundingBox.height() / 2.0f),
                    centerX + scale(faceData.boundingBox.width() / 2.0f),
                    centerY + scale(faceData.boundingBox.height() / 2.0f)
            );
            
            // RectF.contains needs the whole face box inside the square, although edges may touch.
            boolean isFaceInside = faceBounds != null && faceBounds.contains(faceRect);
            // Angles of exactly -45 or 45 still count as valid; only angles beyond that range
            // fail.
            boolean isRotationValid = faceData.headAngle < -45.0f || faceData.headAngle > 45.0f ? false : true;

            // The first argument is 0.0f on both paths.
            listener.invoke(0.0f, isFaceInside, isRotationValid);

            if (overlay != null) {
                // The circle is drawn with true only when the face is inside the square and the
                // angle is valid.
                boolean show = isFaceInside && isRotationValid;
                synchronized (overlay.drawLock) {
                    GraphicOverlay.drawStatusCircle(show);
                }
                overlay.postInvalidate();
            }
        }
    }
}
