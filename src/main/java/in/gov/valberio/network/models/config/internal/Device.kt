/*
 * Holds rear and front camera flags, a minimum memory integer and a minimum resolution string.
 */
package `in`.gov.valberio.network.models.config.internal

import androidx.annotation.Keep

@Keep
data class Device(
    val rearCamera: Boolean,
    val frontCamera: Boolean,
    val minMemory: Int,
    val minResolution: String
)
