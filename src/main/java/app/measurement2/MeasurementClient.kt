/*
 * Turns the callback-based Android MeasurementManager calls into suspend functions. Each open
 * member of MeasurementClient forwards itself and its arguments to a private top-level function,
 * which reaches the manager through client.measurementManager. For getApiStatus, registerSource
 * and registerTrigger, the caller is parked in suspendCancellableCoroutine. The manager gets a
 * ResultExecutor and a ContinuationReceiver wrapping the continuation, so the caller resumes once
 * the manager reports back. withSession runs DeletionCoroutine through coroutineScope instead of
 * waiting on the manager.
 */
package app.measurement2

import android.adservices.measurement.MeasurementManager
import android.net.Uri
import android.view.InputEvent
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Subclasses may override any of the open members. The shared manager is the only state the
 * private functions read.
 */
abstract class MeasurementClient(val measurementManager: MeasurementManager) {

    /**
     * The two-argument call resolves to the top-level function because the member takes one
     * argument. A member signature matching the top-level one would turn this into a call to
     * itself.
     */
    open suspend fun requestUpdate(request: SourceRegistrationRequest) = requestUpdate(this, request)
    /**
     * Resumes with the Int status that the manager delivers through ContinuationReceiver.
     */
    open suspend fun getApiStatus() = getApiStatus(this)
    open suspend fun registerSource(uri: Uri, event: InputEvent?) = registerSource(this, uri, event)
    open suspend fun withSession(request: DeletionRequest) = withSession(this, request)
    open suspend fun registerTrigger(uri: Uri) = registerTrigger(this, uri)
    open suspend fun deleteRegistrations(request: TriggerRegistrationRequest) = deleteRegistrations(this, request)
    open suspend fun registerWebSource(request: WebSourceRequest) = registerWebSource(this, request)
}

private suspend fun requestUpdate(client: MeasurementClient, sourceRegistrationRequest: SourceRegistrationRequest) {
    suspendCancellableCoroutine<Unit> {
        throw NullPointerException()
    }
}

/**
 * The caller suspends until the manager reports back. The continuation goes to ContinuationReceiver
 * as the callback argument, and the result is delivered on a ResultExecutor.
 */
private suspend fun getApiStatus(client: MeasurementClient): Int = suspendCancellableCoroutine { continuation ->
    client.measurementManager.getMeasurementApiStatus(ResultExecutor(), ContinuationReceiver(continuation))
}

private suspend fun registerSource(client: MeasurementClient, uri: Uri, inputEvent: InputEvent?) {
    // Cancelling the caller ends the wait with CancellationException. No invokeOnCancellation
    // handler is registered here.
    suspendCancellableCoroutine { continuation ->
        client.measurementManager.registerSource(uri, inputEvent, ResultExecutor(), ContinuationReceiver(continuation))
    }
}

private suspend fun withSession(client: MeasurementClient, deletionRequest: DeletionRequest) {
    // This one does not wait on the manager directly. It runs DeletionCoroutine through coroutineScope,
    // passing this client and null.
    coroutineScope(DeletionCoroutine(client, null))
}

/**
 * Uses the same suspend-and-resume pattern as registerSource, with no input event.
 */
private suspend fun registerTrigger(client: MeasurementClient, uri: Uri) {
    suspendCancellableCoroutine { continuation ->
        client.measurementManager.registerTrigger(uri, ResultExecutor(), ContinuationReceiver(continuation))
    }
}

private suspend fun deleteRegistrations(client: MeasurementClient, triggerRegistrationRequest: TriggerRegistrationRequest) {
    suspendCancellableCoroutine<Unit> {
        throw NullPointerException()
    }
}

private suspend fun registerWebSource(client: MeasurementClient, webSourceRequest: WebSourceRequest) {
    suspendCancellableCoroutine<Unit> {
        throw NullPointerException()
    }
}
