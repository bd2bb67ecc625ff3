/*
 * Wraps a PreferencesRepository in one read-only public property.
 */
package app.remoteconfig

import repository.PreferencesRepository

class LocalDatasourceHolder(val localDatasource: PreferencesRepository)
