/*
 * Static helpers for camera code: argument and state checks that throw IllegalArgumentException,
 * NullPointerException or IllegalStateException, a camera-id lookup by lens facing, lazy creation
 * of a lifecycle-bound coroutine scope, a flag-to-index mapping, a flash-availability probe and a
 * small XML escaper. Subclasses supply the two abstract callbacks, one for failures and one for
 * delivered data. The static methods keep no state of their own. The only shared state they touch
 * is the scope reference held by the activity's lifecycle, which is updated by compare-and-set.
 */
package app.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;

import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;
import androidx.lifecycle.n_2;

import ixnevel.DispatcherHolder;
import ixnevel.ParentJob;

import com.valberio.facedetection.FaceAuthPreviewActivity;

import app.holder.MultiHolder;

import java.io.IOException;
import java.io.Writer;
import java.nio.BufferUnderflowException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import kotlinx.coroutines.internal.o_2;
import kotlinx.coroutines.scheduling.d_2;

import app.facematch.task.CameraInfoHolder;

import db.ErrorInfo;

import dispatch.HandlerDispatcher;

import quirk.FlashUnderflowQuirk;
import quirk.QuirkRegistry;

import app.util.ContextUtils;
import app.util.CoroutineLauncher;
import app.util.Logger2;

import kotlin.jvm.internal.Intrinsics;

public abstract class CameraHelpers {
    public abstract void onError(Throwable throwable);

    public abstract void onData(MultiHolder data);

    /**
     * The message goes through String.valueOf, so a null message produces the text "null" rather
     * than a second failure.
     */
    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Both bounds are inclusive. With min 0 and max 5, the value 5 passes and 6 throws with "(too
     * high)". The low check runs first, so the message names the side that was crossed.
     */
    public static void checkInRange(int value, int min, int max, String name) {
        if (value < min) {
            throw new IllegalArgumentException(String.format(Locale.US, "%s is out of range of [%d, %d] (too low)", name, Integer.valueOf(min), Integer.valueOf(max)));
        }
        if (value > max) {
            throw new IllegalArgumentException(String.format(Locale.US, "%s is out of range of [%d, %d] (too high)", name, Integer.valueOf(min), Integer.valueOf(max)));
        }
    }

    /**
     * Zero is accepted; only negative values throw, and with no message.
     */
    public static void checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Throws NullPointerException rather than IllegalArgumentException and keeps the message
     * through String.valueOf.
     */
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
    }

    public static void checkState(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Resolves an id only when ids "0" and "1" are both present; any other id list, or a null
     * facing, yields null. Facing 1 returns "1" only if camera "0" reports facing 1. Facing 0
     * returns "0" only if camera "1" reports facing 0. Any other facing yields null, and at most
     * one camera's characteristics are read per call.
     */
    public static String getCameraIdForLensFacing(ErrorCodes cameraManager, Integer lensFacing, List cameraIds) throws CameraAccessExceptionCompat {
        if (lensFacing == null) {
            return null;
        }
        boolean matches = true;
        // Only applies when both camera "0" and camera "1" are present.
        if (cameraIds.contains("0") && cameraIds.contains("1")) {
            if (lensFacing.intValue() == 1) {
                if (((Integer) cameraManager.getCharacteristics("0").get(CameraCharacteristics.LENS_FACING)).intValue() != 1) {
                    matches = false;
                }
                return matches ? "1" : null;
            }
            if (lensFacing.intValue() != 0) {
                return null;
            }
            if (((Integer) cameraManager.getCharacteristics("1").get(CameraCharacteristics.LENS_FACING)).intValue() != 0) {
                matches = false;
            }
            return matches ? "0" : null;
        }
        return null;
    }

    /**
     * Two nulls are equal through the identity check, and a null first argument with a non-null
     * second is unequal without calling equals.
     */
    public static boolean objectsEqual(Object first, Object second) {
        if (first == second) {
            return true;
        }
        return first != null && first.equals(second);
    }

    /**
     * Returns the single scope stored on the activity's lifecycle and creates it at most once,
     * even when several callers race.
     */
    public static final LifecycleCoroutineScopeImpl getLifecycleScope(FaceAuthPreviewActivity faceAuthPreviewActivity) {
        Intrinsics.checkNotNullParameter(faceAuthPreviewActivity, "<this>");
        n_2 lifecycle = faceAuthPreviewActivity.lifecycleRegistry;
        Intrinsics.checkNotNullParameter(lifecycle, "lifecycle");
        while (true) {
            AtomicReference atomicReference = lifecycle.a;
            LifecycleCoroutineScopeImpl lifecycleCoroutineScopeImpl = (LifecycleCoroutineScopeImpl) atomicReference.get();
            if (lifecycleCoroutineScopeImpl != null) {
                return lifecycleCoroutineScopeImpl;
            }
            // A fresh parent job combined with the HandlerDispatcher's immediate dispatcher forms
            // the scope's context. This candidate is dropped if another thread publishes its scope
            // first.
            ParentJob parentJob = new ParentJob(null);
            d_2 defaultDispatcher = DispatcherHolder.defaultDispatcher;
            LifecycleCoroutineScopeImpl lifecycleCoroutineScopeImpl2 = new LifecycleCoroutineScopeImpl(lifecycle, ContextUtils.combine(parentJob, ((HandlerDispatcher) o_2.a).immediate));
            while (true) {
                // Only the thread whose compare-and-set wins launches the startup coroutine, so
                // that coroutine runs once per scope.
                if (atomicReference.compareAndSet(null, lifecycleCoroutineScopeImpl2)) {
                    d_2 defaultDispatcher2 = DispatcherHolder.defaultDispatcher;
                    CoroutineLauncher.launch(lifecycleCoroutineScopeImpl2, ((HandlerDispatcher) o_2.a).immediate, 0, new androidx.lifecycle.o_2(lifecycleCoroutineScopeImpl2, null), 2);
                    return lifecycleCoroutineScopeImpl2;
                }
                // If another thread won, leave the inner loop so the outer loop reads and returns
                // that scope. A failed swap that still sees null retries the swap.
                if (atomicReference.get() != null) {
                    break;
                }
            }
        }
    }

    /**
     * Maps a single-bit flag to its bit position: 1 gives 0, 32 gives 5 and 256 gives 8. Zero,
     * combined flags such as 3, and anything above 256 throw.
     */
    public static int getTypeIndex(int type) {
        if (type == 1) {
            return 0;
        }
        if (type == 2) {
            return 1;
        }
        if (type == 4) {
            return 2;
        }
        if (type == 8) {
            return 3;
        }
        if (type == 16) {
            return 4;
        }
        if (type == 32) {
            return 5;
        }
        if (type == 64) {
            return 6;
        }
        if (type == 128) {
            return 7;
        }
        if (type == 256) {
            return 8;
        }
        throw new IllegalArgumentException(androidx.activity.result.d_2.j("type needs to be >= FIRST and <= LAST, type=", type));
    }

    /**
     * A BufferUnderflowException while reading the characteristic counts as no flash. The quirk
     * registry only decides whether that is logged as expected debug output or reported as an
     * error.
     */
    public static boolean isFlashAvailable(CameraInfoHolder cameraInfo) {
        Boolean bool = null;
        try {
            bool = (Boolean) cameraInfo.characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        } catch (BufferUnderflowException e) {
            if (QuirkRegistry.all.find(FlashUnderflowQuirk.class) != null) {
                Logger2.debug("FlashAvailability", String.format("Device is known to throw an exception while checking flash availability. Flash is not available. [Manufacturer: %s, Model: %s, API Level: %d].", Build.MANUFACTURER, Build.MODEL, Integer.valueOf(Build.VERSION.SDK_INT)));
            } else {
                Logger2.report("FlashAvailability", String.format("Exception thrown while checking for flash availability on device not known to throw exceptions during this check. Please file an issue at https://issuetracker.google.com/issues/new?component=618491&template=1257717 with this error message [Manufacturer: %s, Model: %s, API Level: %d].\nFlash is not available.", Build.MANUFACTURER, Build.MODEL, Integer.valueOf(Build.VERSION.SDK_INT)), e);
            }
            bool = Boolean.FALSE;
        }
        // A missing key is logged as a warning and also counts as no flash.
        if (bool == null) {
            Logger2.warn("FlashAvailability", "Characteristics did not contain key FLASH_INFO_AVAILABLE. Flash is not available.");
        }
        return bool != null ? bool.booleanValue() : false;
    }

    /**
     * Escapes only '<', '&' and '"'. Runs between them are written in one call. For example, "a<b"
     * becomes "a&lt;b". '>' and apostrophes pass through, and an empty string writes nothing.
     */
    public static void writeEscapedXml(Writer writer, String str) throws IOException {
        int length = str.length();
        int index = 0;
        while (true) {
            int start = index;
            char current = 0;
            while (index < length) {
                current = str.charAt(index);
                if (current == '<' || current == '&' || current == '\"') {
                    break;
                } else {
                    index++;
                }
            }
            int count = index - start;
            if (count > 0) {
                writer.write(str, start, count);
            }
            // Reaching the end means the whole tail is written. Otherwise the scan stopped on one
            // of the three special characters, and current holds it.
            if (index >= length) {
                return;
            }
            if (current == '<') {
                writer.write("&lt;");
            } else if (current == '&') {
                writer.write("&amp;");
            } else if (current == '\"') {
                writer.write("&quot;");
            }
            // Skip the escaped character so the next run starts after it.
            index++;
        }
    }
}
