/*
 * Wraps the app's private SharedPreferences; AppEnvironment reads init_url and is_dev_mode from
 * it, and setDevMode writes is_dev_mode.
 */
package app.main

import android.content.Context
import android.content.SharedPreferences

/** The app's saved settings: init_url and is_dev_mode. */
class AppPreferences(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("selbera", Context.MODE_PRIVATE)

    fun setDevMode(enabled: Boolean) {
        preferences.edit().putBoolean("is_dev_mode", enabled).apply()
    }
}
