/*
 * A thin wrapper over the SharedPreferences file vpn_sp: getters fall back to 0, false or an empty
 * string for a missing key, and setters write with apply, which updates memory at once and disk
 * later.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils

/** The app's saved settings: the picked node, its flag and the daily marks. */
class SP private constructor(val preferences: SharedPreferences) {

    fun getInt(key: String): Int = preferences.getInt(key, 0)

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    companion object {
        // Builds a new wrapper on each access, but getSharedPreferences returns the same cached
        // object for a given name.
        val instance: SP
            get() = SP(Utils.getApp().getSharedPreferences("vpn_sp", Context.MODE_PRIVATE))
    }
}
