/*
 * Decides whether a Play Integrity verdict is accepted. The request package name must equal the
 * app id from AppInfo, the device recognition verdict list must contain the name of some
 * DeviceVerdict constant, and the app recognition verdict must equal the name of some AppVerdict
 * constant. Each rejection path passes the offending value to TimeFormatter.log before returning
 * false.
 */
package app.defaults;

import in.gov.valberio.network.models.jwsPlayload.PlayIntegrityVerdict;
import in.gov.valberio.network.models.jwsPlayload.RequestDetails;

import kotlin.jvm.internal.Intrinsics;

import app.util.TimeFormatter;

import app.core.AppInfo;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class PlayIntegrityChecker {
    /**
     * A lazy value built from DefaultProvider.INSTANCE; verify does not read it.
     */
    public static final Lazy verdictLookup = LazyKt.lazy(DefaultProvider.INSTANCE);

    public static boolean verify(PlayIntegrityVerdict token) {
        RequestDetails reqDetails = token.getRequestDetails();

        final String pkgName = AppInfo.INSTANCE.getAppId();

        // Intrinsics.areEqual is null-tolerant, so a null request package name fails here unless
        // the app id is also null.
        if (!Intrinsics.areEqual(pkgName, reqDetails.getRequestPackageName())) {
            TimeFormatter.log("Play integrity failed because packageName is: " + reqDetails.getRequestPackageName());
            return false;
        }

        List<String> lst = token.getDeviceIntegrity().getDeviceRecognitionVerdict();
        for (DeviceVerdict deviceVerdict : DeviceVerdict.values()) {
            if (lst.contains(deviceVerdict.name())) {
                // The first accepted device verdict decides; the app verdict is checked next
                String cmp = token.getAppIntegrity().getAppRecognitionVerdict();
                for (AppVerdict appVerdict : AppVerdict.values()) {
                    if (Intrinsics.areEqual(appVerdict.name(), cmp)) {
                        return true;
                    }
                }
                TimeFormatter.log("Play integrity check failed with appRecognitionVerdict: " + cmp);
                return false;
            }
        }
        TimeFormatter.log("Play integrity check failed with deviceRecognitionVerdict: " + lst);
        return false;
    }
}
