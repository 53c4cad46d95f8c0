/*
 * Captures List<CaptureEventData> as a full generic type for Gson deserialization.
 */
package telemetry

import com.google.gson.reflect.TypeToken
import `in`.gov.valberio.utility.telemetry.CaptureEventData

internal class CaptureEventListType : TypeToken<List<CaptureEventData>>()
