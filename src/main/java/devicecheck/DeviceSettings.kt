package devicecheck

import android.content.ContentResolver

/**
 * Where the prerequisite checks read the device's settings (adb_enabled) from.
 */
class DeviceSettings(val resolver: ContentResolver)
