/*
 * Bundles a header with capture, transition and root-check event lists into one telemetry payload;
 * only rootCheck may be null, while the other two lists must be given but may be empty.
 */
package `in`.gov.valberio.network.models.telemetry

import androidx.annotation.Keep
import `in`.gov.valberio.faceauth.data.models.analytics.dataclasses.TransitionEventData
import `in`.gov.valberio.network.models.HeaderInfo
import `in`.gov.valberio.utility.telemetry.CaptureEventData
import `in`.gov.valberio.utility.telemetry.RootEventData

@Keep
data class TelemetryRequest( val header: HeaderInfo,
                             /**Capture event data instance*/
                             val captureEvent: List<CaptureEventData>,
                             /**Transition event data instance*/
                             val transitionEvent: List<TransitionEventData>,
                             /**User root check details*/
                             val rootCheck: List<RootEventData>?)
