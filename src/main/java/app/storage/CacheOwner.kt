package app.storage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

data class CacheKey(val name: String)

/** The cached values; a frozen state refuses edits. */
internal class CacheState(val values: MutableMap<CacheKey, Any>, private val frozen: Boolean) {
    fun asMap(): Map<CacheKey, Any> = values

    fun checkMutable() {
        check(!frozen) { "Do not mutate a frozen CacheState" }
    }

    fun put(key: CacheKey, value: Any) {
        checkMutable()
        values[key] = value
    }
}

/** Keeps the current CacheState; the owner is its own store, whose data is that state's flow. */
internal class CacheOwner {
    private val current = MutableStateFlow(CacheState(LinkedHashMap(), false))

    val store: CacheOwner get() = this
    val data: Flow<CacheState> get() = current

    fun update(state: CacheState) {
        current.value = state
    }
}
