package processing

import android.graphics.Bitmap
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import shared.LocalFaceMatcher

/**
 * Kind 28: computes the face embeddings of a cropped face with the journey's embedding model and
 * emits them (a FloatArray) once.
 */
class ProcessingTask(val bitmap: Bitmap, val kind: Int) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        // Loaded by CoreActivity before the capture branch runs; a missing model ends in onError.
        val matcher = LocalFaceMatcher.instance!!
        emitter.onNext(matcher.faceEmbedder.extract(bitmap).embeddings)
        emitter.onComplete()
    }
}
