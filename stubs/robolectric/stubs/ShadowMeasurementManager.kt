// Stand-in for the platform's AdServices measurement service, which is absent under Robolectric:
// a shadow of MeasurementManager (registered in robolectric.properties) that records the
// registrations and deletions and answers the API status as enabled.
package stubs

import android.adservices.measurement.DeletionRequest
import android.adservices.measurement.MeasurementManager
import android.net.Uri
import android.os.OutcomeReceiver
import android.view.InputEvent
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.Executor

@Implements(MeasurementManager::class)
class ShadowMeasurementManager {
    val sources = mutableListOf<Uri>()
    val triggers = mutableListOf<Uri>()
    var deletions = 0

    @Implementation
    fun getMeasurementApiStatus(executor: Executor, callback: OutcomeReceiver<Int, Exception>) {
        executor.execute { callback.onResult(MeasurementManager.MEASUREMENT_API_STATE_ENABLED) }
    }

    @Implementation
    fun registerSource(uri: Uri, event: InputEvent?, executor: Executor, callback: OutcomeReceiver<Any, Exception>) {
        sources += uri
        executor.execute { callback.onResult(Any()) }
    }

    @Implementation
    fun registerTrigger(uri: Uri, executor: Executor, callback: OutcomeReceiver<Any, Exception>) {
        triggers += uri
        executor.execute { callback.onResult(Any()) }
    }

    @Implementation
    fun deleteRegistrations(request: DeletionRequest, executor: Executor, callback: OutcomeReceiver<Any, Exception>) {
        sources.clear()
        triggers.clear()
        deletions++
        executor.execute { callback.onResult(Any()) }
    }
}
