/*
 * Wraps the device recognition verdicts as a list of strings.
 */
package `in`.gov.valberio.network.models.jwsPlayload

import androidx.annotation.Keep

@Keep
data class DeviceIntegrity(val deviceRecognitionVerdict: List<String>)
