// Stand-in for Firebase Remote Config's component (Firebase is not served here): holds the one
// ConfigSource of the process.
package app.main

import app.remoteconfig.ConfigSource

class FirebaseRemoteConfigHolder {
    private val source = ConfigSource()

    fun get(): ConfigSource = source
}
