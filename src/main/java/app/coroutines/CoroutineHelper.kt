package app.coroutines

import kotlinx.coroutines.CompletableDeferred

object CoroutineHelper {
    /** A result of type T still to be computed. */
    fun <T> async(): CompletableDeferred<T> = CompletableDeferred()
}
