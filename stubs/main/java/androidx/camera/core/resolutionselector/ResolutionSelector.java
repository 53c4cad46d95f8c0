// Stand-in for CameraX (androidx.camera:camera-core), which is not served: how a use case picks its resolution.
package androidx.camera.core.resolutionselector;

public final class ResolutionSelector {
    public final AspectRatioStrategy aspectRatioStrategy;
    public final Object resolutionStrategy;
    public final int allowedResolutionMode;

    public ResolutionSelector(AspectRatioStrategy aspectRatioStrategy, Object resolutionStrategy, int allowedResolutionMode) {
        this.aspectRatioStrategy = aspectRatioStrategy;
        this.resolutionStrategy = resolutionStrategy;
        this.allowedResolutionMode = allowedResolutionMode;
    }
}
