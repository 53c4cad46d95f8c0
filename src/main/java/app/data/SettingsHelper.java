/*
 * Serves several callback roles in one class: deleting whole emoji spans around the cursor,
 * turning a settings JSON object into ReportSettings, choosing between local and remote module
 * versions, and creating Mac instances and clocks, with the remaining callbacks left empty. The
 * mode field is read only by resolveVersionMatch, where 20 selects a remote-first check.
 * ensureInstance keeps one shared instance built with mode 0.
 */
package app.data;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.inputmethod.InputConnection;

import androidx.emoji2.text.EmojiSpan;

import app.callbacks.BundleCallback;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.Mac;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsHelper implements menu.MenuListener, events.EventHandler, engines.EngineFactory, modules.ModulePolicy, providers.ValueProvider, BundleCallback, settings.SettingsParser {
    public static SettingsHelper instance;
    public int mode;

    public SettingsHelper(int mode) {
        this.mode = mode;
    }

    public SettingsHelper() {
        // Mode 22 falls into the compare-both branch of resolveVersionMatch.
        this(22);
    }

    /**
     * Deletes text around a collapsed cursor, widened to every EmojiSpan the range touches so an
     * emoji goes whole. Returns false and edits nothing on null arguments, negative counts, a real
     * selection, an unpaired or split surrogate met in the code-point walk, or no EmojiSpan in
     * range.
     */
    public static boolean deleteEmojiAround(InputConnection inputConnection, Editable editable, int numCharsBefore, int numCharsAfter, boolean inCodePoints) {
        Object emojiState = androidx.emoji2.text.l_2.i;
        if (editable == null || inputConnection == null || numCharsBefore < 0 || numCharsAfter < 0) {
            return false;
        }
        int selStart = Selection.getSelectionStart(editable);
        int selEnd = Selection.getSelectionEnd(editable);
        // -1 means there is no selection; only a plain cursor is handled.
        if (selStart == -1 || selEnd == -1 || selStart != selEnd) {
            return false;
        }
        int start;
        int end;
        if (inCodePoints) {
            int modifiedCountBefore = Math.max(numCharsBefore, 0);
            int len = editable.length();
            if (selStart < 0 || len < selStart || modifiedCountBefore < 0) {
                start = -1;
            } else {
                start = selStart;
                boolean foundHighSurrogate = false;
                // Counts code points backwards: a low surrogate sets the flag, and the high one
                // before it completes one count. Example: chars a, high, low, b with the cursor at
                // 3 and one code point gives start 1.
                while (modifiedCountBefore != 0) {
                    start--;
                    // Running off the start clamps to 0, unless it falls between the halves of a
                    // pair.
                    if (start < 0) {
                        if (!foundHighSurrogate) {
                            start = 0;
                        } else {
                            start = -1;
                        }
                        break;
                    }
                    char candidate = editable.charAt(start);
                    if (foundHighSurrogate) {
                        if (!Character.isHighSurrogate(candidate)) {
                            start = -1;
                            break;
                        }
                        modifiedCountBefore--;
                        foundHighSurrogate = false;
                    } else if (!Character.isSurrogate(candidate)) {
                        modifiedCountBefore--;
                        foundHighSurrogate = false;
                    } else if (Character.isHighSurrogate(candidate)) {
                        start = -1;
                        break;
                    } else {
                        foundHighSurrogate = true;
                    }
                }
            }
            modifiedCountBefore = Math.max(numCharsAfter, 0);
            int len2 = editable.length();
            if (selEnd < 0 || len2 < selEnd || modifiedCountBefore < 0) {
                end = -1;
            } else {
                end = selEnd;
                boolean atLowSurrogate2 = false;
                // Mirrors the backward walk: a high surrogate is stepped over and the low one
                // after it completes the count. The end clamps to the length unless a pair would
                // be split.
                while (modifiedCountBefore != 0) {
                    if (end >= len2) {
                        if (!atLowSurrogate2) {
                            end = len2;
                            break;
                        }
                        end = -1;
                        break;
                    }
                    char candidate = editable.charAt(end);
                    if (atLowSurrogate2) {
                        if (!Character.isLowSurrogate(candidate)) {
                            end = -1;
                            break;
                        }
                        modifiedCountBefore--;
                        end++;
                        atLowSurrogate2 = false;
                    } else if (!Character.isSurrogate(candidate)) {
                        modifiedCountBefore--;
                        end++;
                        atLowSurrogate2 = false;
                    } else if (Character.isLowSurrogate(candidate)) {
                        end = -1;
                        break;
                    } else {
                        end++;
                        atLowSurrogate2 = true;
                    }
                }
            }
            if (start == -1 || end == -1) {
                return false;
            }
        } else {
            // Char counts are only clamped to the text bounds.
            start = Math.max(selStart - numCharsBefore, 0);
            end = Math.min(selEnd + numCharsAfter, editable.length());
        }
        // getSpans also returns spans that lie only partly inside the range.
        EmojiSpan[] spans = editable.getSpans(start, end, EmojiSpan.class);
        if (spans == null || spans.length <= 0) {
            return false;
        }
        EmojiSpan[] spanArray = spans;
        int length = spanArray.length;
        int spanStart = start;
        int spanEnd = end;
        int i = 0;
        // Grows the range to the union of all found spans. Example: a range of 5 to 6 and one span
        // of 4 to 8 give 4 to 8.
        while (i < length) {
            EmojiSpan span = spanArray[i];
            int spanStart2 = editable.getSpanStart(span);
            int spanEnd2 = editable.getSpanEnd(span);
            start = Math.min(spanStart2, spanStart);
            end = Math.max(spanEnd2, spanEnd);
            i++;
            spanStart = start;
            spanEnd = end;
        }
        start = Math.max(spanStart, 0);
        end = Math.min(spanEnd, editable.length());
        // The batch edit makes the input connection see the delete as one change.
        inputConnection.beginBatchEdit();
        editable.delete(start, end);
        inputConnection.endBatchEdit();
        return true;
    }

    /**
     * Synchronized so that racing first calls still create only one instance.
     */
    public static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new SettingsHelper(0);
        }
    }

    /**
     * Builds ReportSettings from a settings object, with defaults for missing keys: cache_duration
     * 3600 seconds, 10.0 uploads per minute, backoff base 1.2, a 60 second backoff step and 8
     * custom exception events. The features object is required, since getJSONObject throws
     * JSONException when it is absent. Its flags default to collecting reports but not ANRs or
     * build ids.
     */
    @Override
    public final settings.ReportSettings parseSettings(clock.TimeSource timeSource, JSONObject jsonObject) throws JSONException {
        jsonObject.optInt("settings_version", 0);
        int cacheDurationSecs = jsonObject.optInt("cache_duration", 3600);
        double onDemandUploadRatePerMinute = jsonObject.optDouble("on_demand_upload_rate_per_minute", 10.0d);
        double onDemandBackoffBase = jsonObject.optDouble("on_demand_backoff_base", 1.2d);
        int onDemandBackoffStepDurationSeconds = jsonObject.optInt("on_demand_backoff_step_duration_seconds", 60);
        limits.SessionLimits sessionData;
        if (jsonObject.has("session")) {
            JSONObject sessionJson = jsonObject.getJSONObject("session");
            sessionData = new limits.SessionLimits(sessionJson.optInt("max_custom_exception_events", 8));
        } else {
            // Without a session object, an empty JSONObject yields the same default of 8.
            sessionData = new limits.SessionLimits(new JSONObject().optInt("max_custom_exception_events", 8));
        }
        JSONObject featuresJson = jsonObject.getJSONObject("features");
        flags.FeatureFlags featuresData = new flags.FeatureFlags(featuresJson.optBoolean("collect_reports", true), featuresJson.optBoolean("collect_anrs", false), featuresJson.optBoolean("collect_build_ids", false));
        // Widened to long before the multiply by 1000 so large durations cannot overflow int.
        long cacheDuration = (long) cacheDurationSecs;
        long expiresAtMillis;
        // An explicit expires_at wins; otherwise expiry is now plus the duration, for example 3600
        // s gives now + 3,600,000 ms.
        if (jsonObject.has("expires_at")) {
            expiresAtMillis = jsonObject.optLong("expires_at");
        } else {
            // timeSource is only null-checked; the time itself comes from
            // System.currentTimeMillis.
            timeSource.getClass();
            expiresAtMillis = (1000 * cacheDuration) + System.currentTimeMillis();
        }
        return new settings.ReportSettings(expiresAtMillis, sessionData, featuresData, onDemandUploadRatePerMinute, onDemandBackoffBase, onDemandBackoffStepDurationSeconds);
    }

    /**
     * Ignores menu state changes.
     */
    @Override
    public final void onStateChanged(menu.MenuModel menuModel, boolean z) {
    }

    /**
     * A null provider uses the default provider lookup; a given provider must supply the algorithm
     * itself, or NoSuchAlgorithmException is thrown.
     */
    @Override
    public final Object getMac(String str, Provider provider) throws NoSuchAlgorithmException {
        return provider == null ? Mac.getInstance(str) : Mac.getInstance(str, provider);
    }

    /**
     * Always false, so no menu is skipped.
     */
    @Override
    public final boolean shouldSkip(menu.MenuModel menuModel) {
        return false;
    }

    /**
     * Builds a new SystemClock2 on every call.
     */
    @Override
    public final Object get() {
        return new timing.SystemClock2(1);
    }

    /**
     * Records the versions it queried and sets selection to 1 when the remote version wins, -1
     * when the local one does, and 0 when both are 0 in the default branch.
     */
    @Override
    public final modules.ModuleChoice resolveVersionMatch(Context context, String str, modules.VersionLookup versions) {
        modules.ModuleChoice result;
        switch (this.mode) {
            case 20:
                result = new modules.ModuleChoice();
                // Mode 20 asks remote first and skips the local query when remote is nonzero; if
                // both are 0, selection keeps its ModuleChoice default.
                if ((result.remoteVersion = versions.getRemoteVersion(context, str, true)) != 0) {
                    result.selection = 1;
                } else if ((result.localVersion = versions.getLocalVersion(context, str)) != 0) {
                    result.selection = -1;
                }
                return result;
            default:
                result = new modules.ModuleChoice();
                result.localVersion = versions.getLocalVersion(context, str);
                result.remoteVersion = versions.getRemoteVersion(context, str, true);
                if (result.localVersion == 0) {
                    if (result.remoteVersion == 0) {
                        result.selection = 0;
                        return result;
                    }
                }
                // Ties go to remote. Examples: local 5 and remote 5 give 1; local 7 and remote 3
                // give -1; local 4 and remote 0 give -1.
                if (result.remoteVersion >= result.localVersion) {
                    result.selection = 1;
                } else {
                    result.selection = -1;
                }
                return result;
        }
    }

    @Override
    public final void handleBundle(Bundle bundle) {
        // Logs only when debug level (3) is enabled for that tag; the bundle is never read.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null);
        }
    }

    /**
     * Ignores custom events.
     */
    @Override
    public final void onCustomEvent(int i, Object obj) {
    }
}
