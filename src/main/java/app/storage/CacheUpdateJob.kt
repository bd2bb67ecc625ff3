/*
 * Writes value under key, or removes key when value is null, then passes the same state to
 * owner.update.
 */
package app.storage

internal class CacheUpdateJob(
    private val value: Any?,
    private val key: CacheKey,
    private val owner: CacheOwner
) {
    suspend fun run(state: CacheState) {
        if (value != null) {
            state.put(key, value)
        } else {
            state.checkMutable()
            state.values.remove(key)
        }
        owner.update(state)
    }
}
