/*
 * Persists analytics as JSON lists in preferences: capture events under capture_array and
 * transition events under transition_array. Each write reads the stored list, decodes it with
 * Gson, appends the new event and writes the whole list back. When nothing is stored yet, it
 * writes a new one-element list instead. Both paths run only when isAnalyticsEnabled allows the
 * current capture stage. Both also require sharedPreferenceHandler to be assigned first, or they
 * throw an uninitialized-property error.
 */
package telemetry.analytics;

import com.google.gson.Gson;

import in.gov.valberio.faceauth.data.models.analytics.dataclasses.TransitionEventData;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import app.signing.CompatHelper;
import telemetry.CaptureEventListType;
import telemetry.TransitionEventListType;
import app.util.EncryptedPrefs;
import prefs.Client;

public final class AnalyticsStore implements AnalyticsLogger {
    public static final AnalyticsStore instance = new AnalyticsStore();
    /**
     * Must be assigned before any flush or record call, since every read and write goes through it
     * and a null value makes those calls throw.
     */
    public static Client sharedPreferenceHandler;

    /**
     * Completes the shared capture event with its duration, and with defaults when it has no
     * transaction id, then appends it to the stored capture list.
     */
    public static void flushCaptureAnalytics() {
        if (!isAnalyticsEnabled()) {
            return;
        }
        Long captureEnd = System.currentTimeMillis();
        // Milliseconds since captureStartTime; for example, a start of 1000 and an end of 4500
        // give 3500. captureStartTime must have been set when capture began.
        Long duration = captureEnd - CaptureState.captureStartTime;
        // The last argument is a bit mask of the parameters left at their defaults.
        CompatHelper.logCaptureEvent(null, null, null, null, null, null, null, null, null, null,
                duration, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, 2147482623);
        // The mask in the call above is 0x7FFFFBFF, with every bit set except bit 10, so duration,
        // the eleventh argument, is the only value passed. The call below sets all 29 parameter
        // bits (2^30 − 1), and it runs only while the capture event has no transaction id.
        if (CaptureState.captureEventData.getData().getTransaction_id() == null){
            CompatHelper.logCaptureEvent(null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, 1073741823);
        }
        Intrinsics.checkNotNullParameter("value for capture analytics " + CaptureState.captureEventData, "msg");
        Gson gson = new Gson();
        Client sharedPreferenceHandler = AnalyticsStore.sharedPreferenceHandler;
        if (sharedPreferenceHandler != null) {
            // A null or empty stored string takes the else branch and starts a new list.
            String stored = EncryptedPrefs.getEncryptedString(sharedPreferenceHandler,"capture_array", null);
            if (stored != null && stored.length() != 0) {
                Client sharedPreferenceHandler3 = AnalyticsStore.sharedPreferenceHandler;
                if (sharedPreferenceHandler3 != null) {
                    // The stored list is read a second time here, and this copy is the one that
                    // gets decoded.
                    String json = EncryptedPrefs.getEncryptedString(sharedPreferenceHandler3, "capture_array", null);
                    ArrayList captureDataArray;
                    if (json != null) {
                        // CaptureEventListType supplies the generic list type Gson needs to decode the
                        // stored JSON.
                        captureDataArray = (ArrayList) new Gson().fromJson(json, new CaptureEventListType().getType());
                    } else {
                        captureDataArray = null;
                    }
                    if (captureDataArray != null) {
                        // The live static captureEventData object is appended, so its state at
                        // this moment is what gets serialized.
                        captureDataArray.add(CaptureState.captureEventData);
                    }
                    Client sharedPreferenceHandler4 = AnalyticsStore.sharedPreferenceHandler;
                    if (sharedPreferenceHandler4 != null) {
                        EncryptedPrefs.putEncryptedString(sharedPreferenceHandler4,"capture_array", gson.toJson(captureDataArray));
                        Intrinsics.checkNotNull(captureDataArray != null ? captureDataArray.size() : null);
                        // The audit count is the list size after appending: two stored events plus
                        // this one store the string 3. Only this append path updates it; the
                        // first-write branch below leaves it unchanged.
                        int count = captureDataArray != null ? captureDataArray.size() : null;

                        Client sharedPreferenceHandler5 = AnalyticsStore.sharedPreferenceHandler;
                        if (sharedPreferenceHandler5 != null) {
                            EncryptedPrefs.putEncryptedString(sharedPreferenceHandler5,"value_of_audit_count", String.valueOf(count));
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferenceHandler");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferenceHandler");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferenceHandler");
                    throw null;
                }
            } else {
                // Nothing is stored yet, so a list holding only this event is written.
                ArrayList newArray = new ArrayList();
                newArray.add(CaptureState.captureEventData);
                Client sharedPreferenceHandler2 = AnalyticsStore.sharedPreferenceHandler;
                if (sharedPreferenceHandler2 != null) {
                    EncryptedPrefs.putEncryptedString(sharedPreferenceHandler2,"capture_array", gson.toJson(newArray));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferenceHandler");
                    throw null;
                }
            }
        } else {
            // Raised through Kotlin's uninitialized-property error when the handler was never set.
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferenceHandler");
            throw null;
        }
    }
        /**
         * True unless the capture stage is Lighting, DeviceCheck or DeviceInfo, or is Stateless
         * while AnalyticsEventFactory.statelessEnabled is false. The event factory applies the
         * same rule.
         */
        public static boolean isAnalyticsEnabled () {
            return CaptureDefaults.defaultStage != CaptureStage.Lighting && CaptureDefaults.defaultStage != CaptureStage.DeviceCheck && CaptureDefaults.defaultStage != CaptureStage.DeviceInfo && (CaptureDefaults.defaultStage != CaptureStage.Stateless || AnalyticsEventFactory.statelessEnabled);
        }

    /**
     * Appends one transition event to transition_array, or does nothing when analytics is disabled
     * for the current stage. Unlike the capture path, it keeps no count.
     */
    public final void recordTransition(TransitionEventData transitionEvent) {
        Gson gson;
        if (isAnalyticsEnabled()) {
            gson = new Gson();
            Intrinsics.checkNotNullParameter("value for transition analytics " + transitionEvent, "msg");
            Client sharedPreferenceHandler = AnalyticsStore.sharedPreferenceHandler;
            if (sharedPreferenceHandler != null) {
                String stored = EncryptedPrefs.getEncryptedString(sharedPreferenceHandler,"transition_array", null);

                // Empty or absent storage starts a new list rather than being decoded.
                if (stored != null && stored.length() != 0) {
                    Client sharedPreferenceHandler3 = AnalyticsStore.sharedPreferenceHandler;
                    if (sharedPreferenceHandler3 != null) {
                        String json = EncryptedPrefs.getEncryptedString(sharedPreferenceHandler3,"transition_array", null);
                        ArrayList transitionList;
                        if (json != null) {
                            // TransitionEventListType gives Gson the element type for the stored list.
                            transitionList = (ArrayList) new Gson().fromJson(json, new TransitionEventListType().getType());
                        } else {
                            transitionList = null;
                        }
                        // If decoding yields null, nothing is appended and Gson writes the JSON
                        // text null back.
                        if (transitionList != null) {
                            transitionList.add(transitionEvent);
                        }
                        Client sharedPreferenceHandler4 = AnalyticsStore.sharedPreferenceHandler;
                        if (sharedPreferenceHandler4 != null) {
                            String jsonString = gson.toJson(transitionList);
                            EncryptedPrefs.putEncryptedString(sharedPreferenceHandler4,"transition_array", jsonString);
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferenceHandler");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferenceHandler");
                        throw null;
                    }
                } else {
                    ArrayList newArray = new ArrayList();
                    newArray.add(transitionEvent);
                    Client sharedPreferenceHandler2 = AnalyticsStore.sharedPreferenceHandler;
                    if (sharedPreferenceHandler2 != null) {
                        String jsonString = gson.toJson(newArray);
                        EncryptedPrefs.putEncryptedString(sharedPreferenceHandler2,"transition_array", jsonString);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferenceHandler");
                        throw null;
                    }
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferenceHandler");
                throw null;
            }
        } else {
            return;
        }
    }
}
