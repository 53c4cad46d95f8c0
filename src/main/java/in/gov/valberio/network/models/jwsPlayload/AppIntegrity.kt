/*
 * Carries the app recognition verdict, certificate SHA-256 digests, and an optional package name
 * and version code.
 */
package `in`.gov.valberio.network.models.jwsPlayload

import androidx.annotation.Keep

@Keep
data class AppIntegrity(
    val appRecognitionVerdict: String,
    val packageName: String? = null,
    val certificateSha256Digest: List<String>,
    val versionCode: Int? = null
)
