/*
 * Device helpers: the ANDROID_ID as device id and a check for a running service.
 */
package tool

import android.app.ActivityManager
import android.content.Context
import android.provider.Settings

object ToolUtils {

    /** When the tunnel last came up, or -1 while it is not up. */
    var connectedTime = -1L

    /**
     * An empty string when ANDROID_ID is unavailable.
     */
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context, className: String): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // className must be fully qualified; from API 26 getRunningServices lists only this app's
        // own services.
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == className }
    }
}
