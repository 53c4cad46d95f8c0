/*
 * Captures List<TransitionEventData> as a full generic type for Gson deserialization.
 */
package telemetry

import com.google.gson.reflect.TypeToken
import `in`.gov.valberio.faceauth.data.models.analytics.dataclasses.TransitionEventData

internal class TransitionEventListType : TypeToken<List<TransitionEventData>>()
