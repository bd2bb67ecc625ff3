// Stand-in for Firebase's app registry (Firebase is not served here): one process-wide holder
// that hands out the remote-config component.
package app.main

class FirebaseHolder private constructor() {
    private val remoteConfig = FirebaseRemoteConfigHolder()

    /** The registered component of the given type; the remote-config holder is the only one. */
    fun <T> get(type: Class<T>): T = type.cast(remoteConfig)

    companion object {
        private val instance = FirebaseHolder()

        fun get(): FirebaseHolder = instance
    }
}
