package app.tasks

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.tasks.await

/** Suspends until the task is done: its result, or its failure thrown. */
suspend fun <T> Task<T>.awaitTask(): T = await()
