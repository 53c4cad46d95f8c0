/*
 * Captures List<RootEventData> as a full generic type for Gson deserialization.
 */
package telemetry

import com.google.gson.reflect.TypeToken
import `in`.gov.valberio.utility.telemetry.RootEventData

internal class RootEventListType : TypeToken<List<RootEventData>>()
