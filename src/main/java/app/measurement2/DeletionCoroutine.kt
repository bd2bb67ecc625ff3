/*
 * Bridges the platform MeasurementManager's callback-based deleteRegistrations to a suspend call:
 * the coroutine waits until ContinuationReceiver resumes it with the manager's result or rethrows
 * its error.
 */
package app.measurement2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/** Has the manager delete the registrations; a null request deletes all of them. */
class DeletionCoroutine(
    private val client: MeasurementClient,
    private val request: DeletionRequest?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // ResultExecutor runs the receiver on the manager's callback thread, so resuming needs no
        // extra thread hop.
        suspendCancellableCoroutine { continuation ->
            client.measurementManager.deleteRegistrations(
                android.adservices.measurement.DeletionRequest.Builder().build(),
                ResultExecutor(),
                ContinuationReceiver(continuation)
            )
        }
    }
}
