package app.main

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory

/** The shared holder that makes the Play update managers; a test may put its own here. */
object AppUpdateFactory {
    var instance: AppUpdateHolder? = null
}

class AppUpdateHolder(val source: AppUpdateContext)

open class AppUpdateContext(val context: Context) {
    open fun create(): AppUpdateManager = AppUpdateManagerFactory.create(context)
}
