/*
 * Provider that builds an UpdateState for kind 0 and a ServiceImpl for any other kind; the module
 * must be a ServiceModuleHolder for kind 0 and a RepositoryOwner otherwise, or the cast fails.
 */
package app.main

import android.content.Context
import app.update.UpdateState
import javax.inject.Provider

internal class ServiceProvider(
    private val module: ServiceModule,
    private val kind: Int
) : Provider<Any> {
    override fun get(): Any {
        return when (kind) {
            0 -> UpdateState(
                (module as ServiceModuleHolder).context.let { context: Context ->
                    val holder: AppUpdateHolder
                    // Locking on the AppUpdateFactory class means the shared AppUpdateHolder is
                    // created only once, even when calls run concurrently.
                    synchronized(AppUpdateFactory::class.java) {
                        if (AppUpdateFactory.instance == null) {
                            AppUpdateFactory.instance = AppUpdateHolder(
                                AppUpdateContext(
                                    context.applicationContext ?: context
                                )
                            )
                        }
                        holder = AppUpdateFactory.instance!!
                    }
                    // create() runs after the lock is released.
                    holder.source.create()
                })
            else -> {
                val owner = (module as RepositoryOwner)
                ServiceImpl(
                    owner.localDatasourceHolder.get(),
                    owner.remoteConfigRepository.get()
                )
            }
        }
    }
}
