/*
 * Holds an AppPreferences instance for code that depends on this repository type.
 */
package repository

import app.main.AppPreferences

class PreferencesRepository(val appPreferences: AppPreferences)
