package app.main

import app.remoteconfig.RemoteConfigRepository

/** Where the main view model reads the remote version info from. */
class AppUpdateRepository(val remoteConfigRepository: RemoteConfigRepository)
