package app.core

import `in`.gov.valberio.utility.utils.CustomBuildConfig

/**
 * The build and run settings the caller's launcher sends as custom_build_config; CoreActivity sets
 * config before any module reads it.
 */
object AppInfo {
    @JvmStatic
    lateinit var config: CustomBuildConfig

    val isDebug get() = config.isDebug
    val appId get() = config.appId
    val appVersion get() = config.appVersion
    val appVersionCode get() = config.appVersionCode
    val baseUrl get() = config.baseUrl
    val flavor get() = config.flavor
    val buildType get() = config.buildType
    var language
        get() = config.language
        set(value) {
            config.language = value
        }
}
