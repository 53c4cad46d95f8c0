/*
 * Decides once, at construction, whether data collection is on by default for one storage key. A
 * value stored in that key's preferences wins, then the app's manifest meta-data, and otherwise it
 * stays on.
 */
package app.datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import app.permission.DirectBootContext;
import app.permission.PermissionChecker;

public final class DataCollectionFlag {
    public final boolean enabled;

    public DataCollectionFlag(Context context, String storageKey) {
        Object lock = PermissionChecker.LOCK;
        Context storageContext = DirectBootContext.create(context);
        // Each storage key gets its own preferences file, so flags for different keys do not
        // overwrite each other.
        SharedPreferences sharedPreferences = storageContext.getSharedPreferences("com.google.firebase.common.prefs:" + storageKey, 0);
        boolean enabled = true;
        if (sharedPreferences.contains("firebase_data_collection_default_enabled")) {
            enabled = sharedPreferences.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            try {
                PackageManager packageManager = storageContext.getPackageManager();
                if (packageManager != null) {
                    // The flag 128 is PackageManager.GET_META_DATA; without it, metaData would not
                    // be filled in.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(storageContext.getPackageName(), 128);
                    if (applicationInfo != null) {
                        BaseBundle metaData = applicationInfo.metaData;
                        if (metaData != null && metaData.containsKey("firebase_data_collection_default_enabled")) {
                            enabled = applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException unused) {
            }
        }
        this.enabled = enabled;
    }
}
