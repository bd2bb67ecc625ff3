package app.measurement

import android.net.Uri
import android.view.InputEvent
import app.coroutines.CoroutineHelper
import app.futures.toListenableFuture
import app.measurement2.DeletionRequest
import app.measurement2.MeasurementClient
import app.measurement2.SourceRegistrationRequest
import app.measurement2.TriggerRegistrationRequest
import app.measurement2.WebSourceRequest
import com.google.common.util.concurrent.ListenableFuture

/**
 * Exposes MeasurementClient calls as ListenableFuture results.
 */
class MeasurementFacade(
    private val measurementManager: MeasurementClient,
) {

    fun deleteRegistrations(deletionRequest: DeletionRequest): ListenableFuture<Any?> {
        throw NullPointerException()
    }

    fun deleteAll(): ListenableFuture<Int> = CoroutineHelper.async<Int>().toListenableFuture {
        measurementManager.getApiStatus()
    }

    /**
     * event may be null and is passed to registerSource unchanged.
     */
    fun registerSource(
        attributionSource: Uri,
        event: InputEvent?,
    ): ListenableFuture<Unit> = CoroutineHelper.async<Unit>().toListenableFuture {
        measurementManager.registerSource(attributionSource, event)
    }

    fun registerWebSource(request: SourceRegistrationRequest): ListenableFuture<Any?> {
        throw NullPointerException()
    }

    fun registerTrigger(trigger: Uri): ListenableFuture<Unit>  = CoroutineHelper.async<Unit>().toListenableFuture {
        measurementManager.registerTrigger(trigger)
    }

    fun registerWebTrigger(request: TriggerRegistrationRequest): ListenableFuture<Any?> {
        throw NullPointerException()
    }

    fun registerWebRequest(request: WebSourceRequest): ListenableFuture<Any?> {
        throw NullPointerException()
    }
}
