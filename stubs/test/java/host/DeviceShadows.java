package host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.security.ProviderInstaller;
import com.scottyab.rootbeer.RootBeer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The simulated device, as the tests and the start host set it up. RootBeer reads the JVM's PATH
 * (its binary scan and `which su`), which here is the build machine's, whose su the device does not
 * have: DevicePath and DeviceSu give RootBeer the device's PATH instead. PlayServicesPresent and
 * ProviderInstalled are set only by the tests that run the checks after Play services, and by the
 * start host's tries (--try).
 */
public final class DeviceShadows {
    static final String DEVICE_PATH = "/sbin:/system/sbin:/system/bin:/system/xbin";

    private DeviceShadows() {
    }

    /** RootBeer's binary folders: its own list plus the device's PATH. */
    @Implements(className = "com.scottyab.rootbeer.Const", isInAndroidSdk = false)
    public static class DevicePath {
        @Implementation
        protected static String[] getPaths() throws ClassNotFoundException {
            String[] suPaths = ReflectionHelpers.getStaticField(Class.forName("com.scottyab.rootbeer.Const"), "suPaths");
            List<String> paths = new ArrayList<>(Arrays.asList(suPaths));
            for (String dir : DEVICE_PATH.split(":")) {
                if (!paths.contains(dir + "/")) paths.add(dir + "/");
            }
            return paths.toArray(new String[0]);
        }
    }

    /** `which su`, run with the device's PATH. */
    @Implements(value = RootBeer.class, isInAndroidSdk = false)
    public static class DeviceSu {
        @Implementation
        protected boolean checkSuExists() {
            try {
                Process process = Runtime.getRuntime().exec(new String[] {"which", "su"}, new String[] {"PATH=" + DEVICE_PATH});
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    return in.readLine() != null;
                } finally {
                    process.destroy();
                }
            } catch (IOException e) {
                return false;
            }
        }
    }

    /** Play services installed and up to date. */
    @Implements(value = GoogleApiAvailabilityLight.class, isInAndroidSdk = false)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The security provider of Play services already installed. */
    @Implements(value = ProviderInstaller.class, isInAndroidSdk = false)
    public static class ProviderInstalled {
        @Implementation
        protected static void installIfNeeded(Context context) {
        }
    }
}
