/*
 * Routes a face-validity result: an invalid face reports ErrorInfo.InvalidFace to onError, while a
 * valid one passes the request's document bitmaps to onMatch, or calls onNoDocument when document2
 * is absent.
 */
package facematch

import app.mellanix.callbacks.CoreActionHandler
import app.mellanix.callbacks.CoreStepRunner
import db.ErrorInfo
import `in`.gov.valberio.network.models.localfacematch.LocalFaceMatchRequest

class FaceMatchHandler(
    val onError: CoreActionHandler,
    val matcher: FaceMatcher,
    val request: LocalFaceMatchRequest,
    val onMatch: CoreActionHandler,
    val onNoDocument: CoreStepRunner
) : (Boolean) -> Unit {
    override fun invoke(isValidFace: Boolean) {
        if (!isValidFace) {
            onError.invoke(ErrorInfo.InvalidFace)
        } else {
            // Without a second document there is nothing to compare against
            if (request.document2 != null) {
                // The bitmaps come from FaceMatcher's companion helper, not from the matcher
                // field.
                onMatch.invoke(FaceMatcher.documentBitmaps(request))
            } else {
                onNoDocument.invoke()
            }
        }
    }
}
