/*
 * Consumer2 callback whose branch is fixed by kind. Kind 0 hands the value to d_2.z and then calls
 * the owner's throwTooManyAcquiredImages. Any other kind treats the value as an
 * ImageCaptureException, requires the main thread, and passes the owner's second slot to d_2.z.
 */
package app.camera2;

import androidx.camera.core.ImageCaptureException;

import function.Consumer2;
import threads.ThreadChecks;

public final class ActionConsumer implements Consumer2 {
    public final int kind;
    public final ResultBuilder owner;

    public ActionConsumer(ResultBuilder owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void accept(Object throwable) {
        switch (kind) {
            case 0:
                androidx.activity.result.d_2.z(throwable);
                owner.throwTooManyAcquiredImages();
                throw null;
            default:
                // If a consumer of any kind other than 0 receives something that is not an
                // ImageCaptureException, this cast throws ClassCastException.
                ImageCaptureException imageCaptureException = (ImageCaptureException)throwable;
                ThreadChecks.checkMainThread();
                androidx.activity.result.d_2.z(owner.second);
                break;
        }
    }
}
