package app.measurement2

import android.os.OutcomeReceiver
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Delivers the manager's answers on the calling thread. */
class ResultExecutor : Executor {
    override fun execute(command: Runnable) {
        command.run()
    }
}

/** Resumes the continuation with the manager's result or error. */
class ContinuationReceiver<R>(private val continuation: Continuation<R>) : OutcomeReceiver<R, Exception> {
    override fun onResult(result: R) {
        continuation.resume(result)
    }

    override fun onError(error: Exception) {
        continuation.resumeWithException(error)
    }
}

class DeletionRequest

class SourceRegistrationRequest

class TriggerRegistrationRequest

class WebSourceRequest
