/*
 * Passes face-detection lists from FaceDetectorWrapper to its listeners. Kind 0 tells
 * faceFoundListener true only for exactly one face. Null, empty or multi-face lists give false.
 * invoke casts its argument and delegates to onDetections.
 */
package app.face

import detection.toDetectionResult
import face.model.DetectedFace

public class ResultListHandler(private val faceDetectorWrapper: FaceDetectorWrapper, private val kind: Int) : (Any?) -> Any? {
    public fun onDetections(list: List<*>?) {
        when (kind) {
            0 -> {
                // Only the count decides. For example, two detected faces report false.
                if (list == null || list.isEmpty() || list.size != 1) {
                    faceDetectorWrapper.faceFoundListener.invoke(false)
                } else {
                    faceDetectorWrapper.faceFoundListener.invoke(true)
                }
            }

            else -> {
                // The landmarks listener gets a result only for a single face. Other lists report nothing.
                if (list != null && list.isNotEmpty() && list.size == 1) {
                    faceDetectorWrapper.landmarksListener.invoke(toDetectionResult(list[0] as DetectedFace))
                }
            }
        }
    }

    override fun invoke(faces: Any?): Any? {
        onDetections(faces as List<*>?)
        return Unit
    }
}
