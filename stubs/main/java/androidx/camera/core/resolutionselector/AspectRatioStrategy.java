// Stand-in for CameraX (androidx.camera:camera-core), which is not served: the default aspect-ratio rule.
package androidx.camera.core.resolutionselector;

/** 4:3 with automatic fallback; the stand-in camera delivers its frames at their own size. */
public final class AspectRatioStrategy {
}
