/*
 * Reads the app's own version code as a decimal string. When the package manager cannot find the
 * app's package, it logs the error and returns an empty string instead.
 */
package app.mlkit;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public abstract class CommonUtils {
    public static final f9.a_2 logger = new f9.a_2("CommonUtils");

    public static String getAppVersionCode(Context context) {
        String string;
        try {
            string = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            f9.a_2 log = logger;
            String concat = "Exception thrown when trying to get app version ".concat(e.toString());
            // Whether to log is checked against the logger's e string at priority 6, which is
            // error level, while the message goes out under the fixed tag; a non-null f string is
            // put in front of the message.
            if (Log.isLoggable((String) log.e, 6)) {
                String prefix = (String) log.f;
                Log.e("CommonUtils", prefix != null ? prefix.concat(concat) : concat);
            }
            string = "";
        }
        return string;
    }
}
