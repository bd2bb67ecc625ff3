/*
 * Copies the first value emitted by the store's data flow into a new CacheState and passes it to
 * owner.update.
 */
package app.storage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class CacheSnapshotJob(
    private val owner: CacheOwner
) {
    suspend fun CoroutineScope.run() {
        val state = owner.store.data.first()
        val map = LinkedHashMap(state.asMap())
        owner.update(CacheState(map, true))
    }
}
