/*
 * Maps each DownloadState to a state on activity.updateState(): Idle sets 1, Ready sets 0, and
 * Failed changes nothing.
 */
package app.main

import com.selbera.prod.MainActivity

internal class LoadStateCollector(private val activity: MainActivity) {

    /**
     * Collect load flow.
     */
    suspend fun collect(value: DownloadState) {
        when (value) {
            DownloadState.Idle -> activity.updateState().setState(1)
            DownloadState.Ready -> activity.updateState().setState(0)
            DownloadState.Failed -> {
            }
        }
    }
}
