package app.futures

import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.guava.asListenableFuture
import kotlinx.coroutines.launch

/** Runs the block on the default dispatcher and completes this result with what it gives or throws. */
fun <T> CompletableDeferred<T>.toListenableFuture(block: suspend CoroutineScope.() -> T): ListenableFuture<T> {
    CoroutineScope(Dispatchers.Default).launch { completeWith(runCatching { block() }) }
    return asListenableFuture()
}
