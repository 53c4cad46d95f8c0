/*
 * Holds the one licensing verdict string from a decoded verdict payload.
 */
package `in`.gov.valberio.network.models.jwsPlayload

import androidx.annotation.Keep

@Keep
data class AccountDetails(val appLicensingVerdict: String)
