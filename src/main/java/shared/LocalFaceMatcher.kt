package shared

import android.content.Context
import android.graphics.Bitmap
import app.core.AppInfo
import db.ErrorInfo
import `in`.gov.valberio.embedding.models.FaceInfo
import `in`.gov.valberio.utility.errors.GenericException
import interpreter.InterpreterOptions
import org.tensorflow.lite.Interpreter
import securestore.SecureKeyStore

/**
 * The local face matcher: its faceEmbedder turns a cropped face into an embedding with the
 * embedding model.
 */
class LocalFaceMatcher(val faceEmbedder: FaceEmbedder) {

    /** Runs the embedding model on a face scaled to INPUT_SIZE x INPUT_SIZE RGB (0..1). */
    class FaceEmbedder(private val interpreter: Interpreter) {
        fun extract(face: Bitmap): FaceInfo {
            val scaled = Bitmap.createScaledBitmap(face, INPUT_SIZE, INPUT_SIZE, true)
            val pixels = IntArray(INPUT_SIZE * INPUT_SIZE)
            scaled.getPixels(pixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE)
            val input = Array(1) { Array(INPUT_SIZE) { y -> Array(INPUT_SIZE) { x ->
                val pixel = pixels[y * INPUT_SIZE + x]
                floatArrayOf(((pixel shr 16) and 255) / 255f, ((pixel shr 8) and 255) / 255f, (pixel and 255) / 255f)
            } } }
            val output = Array(1) { FloatArray(EMBEDDING_SIZE) }
            interpreter.run(input, output)
            return FaceInfo(face, output[0])
        }
    }

    companion object {
        const val INPUT_SIZE = 112
        const val EMBEDDING_SIZE = 256

        /** The matcher of the running journey; CoreActivity loads it before a capture or a match. */
        @JvmStatic
        var instance: LocalFaceMatcher? = null

        /**
         * Decrypts embedding_model_v002.txt with the key the server sent with the token; without
         * that key (or with a wrong one) the model cannot be read and InternalEM1 is thrown.
         */
        fun load(context: Context): LocalFaceMatcher {
            val model = SecureKeyStore(context, AppInfo.appVersion, AppInfo.flavor).loadEmbeddingModel(context.assets)
                ?: throw GenericException(ErrorInfo.InternalEM1)
            return LocalFaceMatcher(FaceEmbedder(Interpreter(model, InterpreterOptions())))
        }
    }
}
