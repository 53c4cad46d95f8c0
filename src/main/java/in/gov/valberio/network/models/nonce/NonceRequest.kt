/*
 * Bundles app, device and hardware details with a nested DeviceKey into one request; only the
 * screen size is an integer.
 */
package `in`.gov.valberio.network.models.nonce

import androidx.annotation.Keep

@Keep
data class NonceRequest(
    val appId: String,
    val appVer: String,
    val availableRam: String,
    val cameraResolutionBack: String,
    val cameraResolutionFront: String,
    val cpuAbi: String,
    val deviceKey: DeviceKey,
    val deviceModel: String,
    val deviceOs: String,
    val deviceOsVer: String,
    val deviceSDKVer: String,
    val deviceScreenSize: Int,
    val id: String,
    val manufacturer: String,
    val processor: String
)
