/*
 * Groups the request, app, device and account parts into one verdict, and every part is non-null.
 */
package `in`.gov.valberio.network.models.jwsPlayload

import androidx.annotation.Keep

@Keep
data class PlayIntegrityVerdict(
    val requestDetails: RequestDetails,
    val appIntegrity: AppIntegrity,
    val deviceIntegrity: DeviceIntegrity,
    val accountDetails: AccountDetails
)
