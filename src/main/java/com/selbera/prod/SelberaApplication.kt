package com.selbera.prod

import android.app.Application
import app.main.RepositoryOwner
import app.main.ServiceModuleHolder

/**
 * Builds the app's component once; the activities inject their fields from it.
 */
class SelberaApplication : Application() {
    val component = RepositoryOwner(ServiceModuleHolder(this))
}
