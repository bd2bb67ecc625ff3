/*
 * Provider whose kind, fixed at construction, picks the object get() returns, reading dependencies
 * from the module's providers only when get() is called.
 */
package app.main

import app.config.AppEnvironment
import app.remoteconfig.LocalDatasourceHolder
import app.remoteconfig.RemoteConfigRepository
import repository.PreferencesRepository
import javax.inject.Provider

internal class RepositoryFactory(
    private val module: RepositoryOwner,
    private val kind: Int
) : Provider<Any> {
    /**
     * Kinds 0 and 2 to 6 construct a new object on every call; any kind outside 0 to 6 throws an
     * AssertionError carrying the kind.
     */
    override fun get(): Any = when (kind) {
        0 -> RemoteConfigRepository(module.remoteConfig.get(), module.appEnvironment.get())
        1 -> FirebaseHolder.get().get(FirebaseRemoteConfigHolder::class.java).get()
        2 -> AppEnvironment(module.preferenceStore.get())
        3 -> AppPreferences(module.module.context)
        4 -> AppUpdateRepository(module.remoteConfigRepository.get())
        5 -> LocalDatasourceHolder(module.preferencesRepository.get())
        6 -> PreferencesRepository(module.preferenceStore.get())
        else -> throw AssertionError(kind)
    }
}
