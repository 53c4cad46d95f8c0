package onlinematch

import android.graphics.Bitmap
import android.util.Base64
import app.capture.PidCaptureTask
import app.config.ConfigManager
import app.journey.ApiCaller
import app.mellanix.callbacks.ForwardingHandler
import `in`.gov.valberio.network.models.createPid.CaptureDetails
import `in`.gov.valberio.network.models.createPid.CaptureRequest
import java.io.ByteArrayOutputStream

/**
 * Receives the embeddings of the cropped face and asks the server for the PID block: success gets
 * the PID XML, failure the ErrorInformation (kind 4 maps the Throwable).
 */
class OnlineMatchAction(
    val request: CaptureRequest,
    val onlineMatch: PidCaptureTask,
    val croppedImage: Bitmap,
    val success: (Any?) -> Unit,
    val failure: (Any?) -> Unit,
) : (Any?) -> Unit {
    override fun invoke(embeddings: Any?) {
        val stream = ByteArrayOutputStream()
        croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val image = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
        // The header the config and token requests went out with.
        val headerInfo = (ApiCaller.configRepository as ConfigManager).headerInfo
        val details = CaptureDetails(request.txnId ?: "", headerInfo, request, listOf(image), embeddings as FloatArray)
        onlineMatch.signPid(details, success, ForwardingHandler(failure, 4))
    }
}
