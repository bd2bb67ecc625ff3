package app.config

import app.main.AppPreferences

/** The start page of the current mode, from the saved settings. */
class AppEnvironment(val repository: AppPreferences) {
    /** The saved init_url, "" when none. */
    fun initUrl(): String = repository.preferences.getString("init_url", "") ?: ""

    fun startUrl(): String = initUrl().ifEmpty { portalUrl() }

    /** The portal of the current mode. */
    fun portalUrl(): String =
        if (repository.preferences.getBoolean("is_dev_mode", false)) "https://dev.portal.example/ko" else "https://portal.example/ko"
}
