package app.main

import app.remoteconfig.LocalDatasourceHolder
import app.remoteconfig.RemoteConfigRepository

/** The local preferences and the remote config that the main view model works with. */
class ServiceImpl(val source: LocalDatasourceHolder, val remoteConfigRepository: RemoteConfigRepository)
