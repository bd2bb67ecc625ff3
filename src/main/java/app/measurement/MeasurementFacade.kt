/*
 * Exposes MeasurementClient calls as Guava ListenableFutures. Each wrapped call runs in a new
 * CoroutineScope on Dispatchers.Default, and async plus asListenableFuture turns the suspending
 * result into a future. The scope has no parent job, so callers control the work only through the
 * returned future.
 */
package app.measurement

import android.net.Uri
import android.view.InputEvent
import app.measurement2.DeletionRequest
import app.measurement2.MeasurementClient
import app.measurement2.SourceRegistrationRequest
import app.measurement2.TriggerRegistrationRequest
import app.measurement2.WebSourceRequest
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.guava.asListenableFuture

class MeasurementFacade(
    private val measurementManager: MeasurementClient,
) {

    fun deleteRegistrations(deletionRequest: DeletionRequest): ListenableFuture<Any?> {
        throw NullPointerException()
    }

    fun deleteAll(): ListenableFuture<Int> = CoroutineScope(Dispatchers.Default).async {
        measurementManager.getApiStatus()
    }.asListenableFuture()

    fun registerSource(
        attributionSource: Uri,
        event: InputEvent?,
    ): ListenableFuture<Unit> = CoroutineScope(Dispatchers.Default).async {
        // The nullable InputEvent is passed through unchanged. If this call throws, the future
        // completes exceptionally instead of the exception reaching the caller directly.
        measurementManager.registerSource(attributionSource, event)
    }.asListenableFuture()

    fun registerWebSource(request: SourceRegistrationRequest): ListenableFuture<Any?> {
        throw NullPointerException()
    }

    fun registerTrigger(trigger: Uri): ListenableFuture<Unit>  = CoroutineScope(Dispatchers.Default).async {
        // This follows the same pattern as registerSource. Cancelling the returned future cancels
        // the underlying Deferred.
        measurementManager.registerTrigger(trigger)
    }.asListenableFuture()

    fun registerWebTrigger(request: TriggerRegistrationRequest): ListenableFuture<Any?> {
        throw NullPointerException()
    }

    fun registerWebRequest(request: WebSourceRequest): ListenableFuture<Any?> {
        throw NullPointerException()
    }
}
