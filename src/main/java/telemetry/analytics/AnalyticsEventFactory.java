/*
 * Builds capture-transition analytics events from a state change, filling device, app, timing and
 * transaction fields from shared static state. Callers set deviceId and transactionId beforehand,
 * because each event copies their current values. CaptureState.captureEventData should hold the
 * parent capture event so that its id can be linked. When the current capture stage is excluded
 * from analytics, an empty event object is returned instead.
 */
package telemetry.analytics;

import android.os.Build;

import in.gov.valberio.faceauth.data.models.analytics.dataclasses.TransitionEventData;

import java.util.UUID;

import app.util.TimeFormatter;
import kotlin.jvm.internal.Intrinsics;
import app.core.AppInfo;

public final class AnalyticsEventFactory {
    public static final AnalyticsEventFactory instance = new AnalyticsEventFactory();

    public static boolean statelessEnabled;
    public static Tracer traceManager;
    public static String deviceId = "";
    public static String lastStateName = "";
    public static String transactionId = "";

    // Bits set in mask leave the matching parameter at its default (null).
    public static TransitionEventData createTransitionEvent(
            AnalyticsEventFactory instance, String stateName, String previousStateName,
            Long startTime, Long duration, Boolean status, int mask) {
        // Example: mask 3 clears both state names, and mask 48 drops startTime and duration. Bits
        // 4 and 8 have no effect here.
        if ((mask & 1) != 0) {
            stateName = null;
        }
        if ((mask & 2) != 0) {
            previousStateName = null;
        }
        Long sTime = (mask & 16) != 0 ? null : startTime;
        Long dur = (mask & 32) != 0 ? null : duration;
        Boolean success = (mask & 64) != 0 ? null : status;

        TransitionEventData event = new TransitionEventData();

        CaptureStage defaultStage = CaptureDefaults.defaultStage;
        // Same rule as AnalyticsStore.isAnalyticsEnabled: Lighting, DeviceCheck and DeviceInfo are
        // excluded, and Stateless counts only when statelessEnabled is true. Otherwise every field
        // of the returned event stays unset.
        if (defaultStage != CaptureStage.Lighting &&
                CaptureDefaults.defaultStage != CaptureStage.DeviceCheck &&
                CaptureDefaults.defaultStage != CaptureStage.DeviceInfo &&
                (CaptureDefaults.defaultStage != CaptureStage.Stateless || statelessEnabled)) {

            event.setCategory("authentication");
            UUID eventId = UUID.randomUUID();
            Intrinsics.checkNotNullExpressionValue(eventId, "randomUUID(...)");
            event.setEvent_id(eventId.toString());
            event.setEvent_type("mellanix_capture_transition");

            event.getData().setDevice_os_ver(String.valueOf(Build.VERSION.SDK_INT));
            event.getData().setDevice_os("Android");
            event.getData().setApp_id(AppInfo.INSTANCE.getAppId());
            event.getData().setApp_version(AppInfo.INSTANCE.getAppVersion());
            event.getData().setDevice_id(deviceId);
            // D for debug builds and R otherwise. The certificate below is P only when the build
            // type string is exactly release, so a null build type also gives D.
            event.getData().setBuild_type(AppInfo.INSTANCE.isDebug() ? "D" : "R");

            String buildType = AppInfo.INSTANCE.getBuildType();
            event.getData().setCertificate_used("release".equals(buildType) ? "P" : "D");
            event.setVersion("0.0.7");

            event.getData().setState_name(stateName);
            event.getData().setPrevious_state_name(previousStateName);

            event.getData().setNumber_of_attempts(1);

            String formattedStart = null;
            if (sTime != null) {
                formattedStart = TimeFormatter.format(sTime.longValue());
            }
            event.getData().setStart_time(formattedStart);

            // The event timestamp is also formatted from the start time, so both fields hold the
            // same text. Both stay null when the start time is masked out or null.
            String formattedEvent = null;
            if (sTime != null) {
                formattedEvent = TimeFormatter.format(sTime.longValue());
            }
            event.setEvent_timestamp(formattedEvent);

            event.getData().setTransaction_id(transactionId);

            event.getData().setDuration(dur);
            event.getData().setStatus(success);
            event.getData().setScore(0.0);

            // Links this transition to the capture event currently held in CaptureState, so that
            // object must be filled in before transitions are built.
            String parentEventId = CaptureState.captureEventData.getEvent_id();
            event.getData().setParent_eventId(parentEventId);
        }

        return event;
    }
}
