/*
 * Immutable value holder for a blink flag, a bitmap, two counters, a rectangle and a JSON string,
 * with equals, hashCode and toString built over all six fields. The bitmap and rectangle may be
 * null; the JSON string may not.
 */
package app.face.metadata;

import android.graphics.Bitmap;
import android.graphics.Rect;

import kotlin.jvm.internal.Intrinsics;

public final class FaceMetaData {
    public final Bitmap bitmap;
    public final int faceProcessCount;
    public final int framesCount;

    public final String jsonString;
    public final boolean isEyeBlinked;
    public final Rect rect;

    /**
     * Defaults are no blink, no bitmap or rectangle, zero counts and an empty JSON string, which
     * keeps the non-null rule.
     */
    public FaceMetaData() {
        this(false, null, 0, 0, null, "");
    }

    public FaceMetaData(final boolean isEyeBlinked, final Bitmap bitmap, final int framesCount, final int faceProcessCount, final Rect rect, final String jsonString) {
        // Rejects a null jsonString by throwing before any field is set.
        Intrinsics.checkNotNullParameter(jsonString, "jsonString");
        this.isEyeBlinked = isEyeBlinked;
        this.bitmap = bitmap;
        this.framesCount = framesCount;
        this.faceProcessCount = faceProcessCount;
        this.rect = rect;
        this.jsonString = jsonString;
    }

    @Override
    public final String toString() {
        // The output starts with MetaData( rather than the class name, as in
        // MetaData(isEyeBlinked=false, bitmap=null, ...).
        return new StringBuilder("MetaData(isEyeBlinked=").append(this.isEyeBlinked).append(", bitmap=").append(this.bitmap).append(", framesCount=").append(this.framesCount).append(", faceProcessCount=").append(this.faceProcessCount).append(", rect=").append(this.rect).append(", jsonString=").append(this.jsonString).append(')').toString();
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FaceMetaData)) {
            return false;
        }
        final FaceMetaData faceMetaData = (FaceMetaData)o;
        // Uses a null-safe comparison for the nullable fields; the order of the checks does not
        // change the result.
        return this.isEyeBlinked == faceMetaData.isEyeBlinked && Intrinsics.areEqual(this.bitmap, faceMetaData.bitmap) && this.framesCount == faceMetaData.framesCount && this.faceProcessCount == faceMetaData.faceProcessCount && Intrinsics.areEqual(this.rect, faceMetaData.rect) && Intrinsics.areEqual(this.jsonString, faceMetaData.jsonString);
    }

    @Override
    public final int hashCode() {
        final boolean isEyeBlinked = this.isEyeBlinked;
        final int blinkedHash = isEyeBlinked ? 1 : 0;
        final Bitmap bitmap = this.bitmap;
        final int bitmapHash = bitmap == null ? 0 : bitmap.hashCode();
        final int framesHash = Integer.valueOf(this.framesCount).hashCode();
        final int faceCountHash = Integer.valueOf(this.faceProcessCount).hashCode();
        final Rect rect = this.rect;
        int rectHash;
        if (rect == null) {
            rectHash = 0;
        }
        else {
            rectHash = rect.hashCode();
        }
        // Each field hash is folded in as total * 31 + hash, blink flag first and JSON string
        // last, over the same fields that equals compares; int overflow wraps. With blink true,
        // counts 2 and 3, and a null bitmap and rect, the result is
        // ((((1*31+0)*31+2)*31+3)*31+0)*31 = 28691616 plus the JSON string's hash.
        return (((((blinkedHash * 31 + bitmapHash) * 31 + framesHash) * 31 + faceCountHash) * 31 + rectHash) * 31) + this.jsonString.hashCode();
    }
}
