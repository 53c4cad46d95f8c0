/*
 * Carries fixed build settings; only language is a var and may change after construction.
 */
package `in`.gov.valberio.utility.utils

import androidx.annotation.Keep

@Keep
data class CustomBuildConfig(
    val isDebug: Boolean,
    val appId: String,
    val appVersion: String,
    val appVersionCode: Int,
    val baseUrl: String,
    val flavor: String,
    val buildType: String,
    var language: String
)
