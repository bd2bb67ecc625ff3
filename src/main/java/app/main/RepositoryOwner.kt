/*
 * Hand-built dependency container: each Provider field wraps an indexed factory in once, so its
 * first get builds the instance and every later get returns that same one. inject copies instances
 * into an activity's fields, and viewModel assembles a MainViewModel from the cached service and
 * update repository.
 */
package app.main

import app.common.VolumeKeySequenceDetector
import app.config.AppEnvironment
import app.remoteconfig.ConfigSource
import app.remoteconfig.LocalDatasourceHolder
import app.remoteconfig.RemoteConfigRepository
import app.update.UpdateState
import app.update.UrlPolicyDecider
import com.selbera.prod.MainActivity
import com.selbera.prod.ui.DevEnvActivity
import repository.PreferencesRepository
import javax.inject.Provider

/**
 * The app's component: each provided instance is built once, on first use, and the activities'
 * fields and the main view model are made from them.
 */
class RepositoryOwner(val module: ServiceModuleHolder) : ServiceModule {
    val remoteConfigRepository: Provider<RemoteConfigRepository> = once(RepositoryFactory(this, 0))
    val remoteConfig: Provider<ConfigSource> = once(RepositoryFactory(this, 1))
    val appEnvironment: Provider<AppEnvironment> = once(RepositoryFactory(this, 2))
    val preferenceStore: Provider<AppPreferences> = once(RepositoryFactory(this, 3))
    val appUpdateRepository: Provider<AppUpdateRepository> = once(RepositoryFactory(this, 4))
    val localDatasourceHolder: Provider<LocalDatasourceHolder> = once(RepositoryFactory(this, 5))
    val preferencesRepository: Provider<PreferencesRepository> = once(RepositoryFactory(this, 6))
    val updateState: Provider<UpdateState> = once(ServiceProvider(module, 0))
    val service: Provider<ServiceImpl> = once(ServiceProvider(this, 1))

    /**
     * urlPolicyDecider and the key detector are new on each call, while the update handler and
     * environment are the shared cached instances.
     */
    fun inject(activity: MainActivity) {
        activity.urlPolicyDecider = UrlPolicyDecider()
        activity.volumeKeySequenceDetector = VolumeKeySequenceDetector()
        activity.inAppUpdateHandler = updateState.get()
        activity.appEnvironment = appEnvironment.get()
    }

    fun inject(activity: DevEnvActivity) {
        activity.environment = appEnvironment.get()
    }

    /**
     * A new view model on each call, but over the same cached service and repository.
     */
    fun viewModel() = MainViewModel(service.get(), appUpdateRepository.get())
}

@Suppress("UNCHECKED_CAST")
private fun <T> once(provider: Provider<Any>): Provider<T> {
    // Kotlin's default lazy is synchronized, so concurrent first gets still run the factory only
    // once; since T is erased, a wrong type fails only where the value is used.
    val instance by lazy { provider.get() as T }
    return Provider { instance }
}
