/*
 * Consumer2 callback whose fields are reinterpreted by kind. Kind 0 behaves like ActionConsumer
 * kind 0. Kind 1 releases a Surface and then its SurfaceTexture. Any other kind closes a
 * ProcessorOutput and detaches its surface from a SurfaceProcessor's renderer.
 */
package app.camera2;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import function.Consumer2;
import processing.GlRenderer;
import processing.ProcessorOutput;
import processing.SurfaceProcessor;

public final class SurfaceReleaseConsumer implements Consumer2 {
	
	public final int kind;
	public final Object texture;
	public final Object surface;
	
    public SurfaceReleaseConsumer(int kind,Object surface, Object texture) {
        this.kind = kind;
        this.surface = surface;
        this.texture = texture;
    }

	@Override
	public void accept(Object event) {
		switch(this.kind) {
		case 0:
			androidx.activity.result.d_2.z(event);
			((ResultBuilder)this.surface).throwTooManyAcquiredImages();
			throw null;
		case 1:
			((Surface)this.surface).release();
			((SurfaceTexture)this.texture).release();
			break;
		
		default:
			SurfaceProcessor processor = (SurfaceProcessor)this.surface;
			ProcessorOutput output = (ProcessorOutput)this.texture;
			output.close();
			// Removing from the processor's map first ensures a surface is detached from the
			// renderer at most once; an output with no mapped surface skips the renderer.
			Surface removed = (Surface)processor.outputSurfaces.remove(output);
			if (removed != null) {
				GlRenderer renderer = processor.renderer;
				// The renderer must be initialized and called on its GL thread before an output
				// surface can be removed.
				renderer.checkInitialized(true);
				renderer.checkGlThread();
				renderer.removeOutputSurface(removed, true);
			}
			break;
		}
	}

}
