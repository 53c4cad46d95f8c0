package prerequisite

import android.content.Context
import app.core.ConnectivityProvider
import app.facematch.task.EmitterTask
import devicecheck.DeviceSettings
import devicecheck.RootCheckHelper
import io.reactivex.ObservableOnSubscribe
import prefs.Client

/**
 * The device prerequisite checks of a transaction; EmitterTask's default kind runs them against
 * these fields.
 */
class PreRequisiteHandler(
    val context: Context,
    val rootCheckHelper: RootCheckHelper,
    val deviceSettings: DeviceSettings,
    val storage: Client,
    val network: ConnectivityProvider
) {
    fun performPrereqChecks(txnId: String): ObservableOnSubscribe<Any> = EmitterTask(PREREQUISITE_CHECKS, this, txnId)

    companion object {
        /** Any kind EmitterTask.subscribe does not name runs the checks. */
        const val PREREQUISITE_CHECKS = 17
    }
}
