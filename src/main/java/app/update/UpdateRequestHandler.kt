package app.update

import app.logging.ErrorReporter
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Runs only when updateAvailability() is UPDATE_AVAILABLE. All later steps, including recording
 * updateType, stay inside the try, so an exception goes to ErrorReporter.report instead of escaping.
 */
class UpdateRequestHandler(
    val updateType: Int,
    val state: UpdateState
) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        val updateInfo = result as AppUpdateInfo
        if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            // Both option properties have to be set before the options are built
            if ((0 or 1 or 2).toByte() != 3.toByte()) {
                val stringBuilder = StringBuilder()
                if ((0 or 1 or 2) and 1 == 0) {
                    stringBuilder.append(" appUpdateType")
                }
                if ((0 or 1 or 2) and 2 == 0) {
                    stringBuilder.append(" allowAssetPackDeletion")
                }
                throw IllegalStateException("Missing required properties:".plus(stringBuilder))
            }
            val updateTypeAllowed = updateInfo.isUpdateTypeAllowed(options(updateType, false))
            if (updateTypeAllowed) {
                try {
                    // 0 or 1 or 2 or 2 is still 3, so this check also always passes.
                    if ((0 or 1 or 2 or 2).toByte() != 3.toByte()) {
                        val stringBuilder2 = StringBuilder()
                        if ((0 or 1 or 2 or 2) and 1 == 0) {
                            stringBuilder2.append(" appUpdateType")
                        }
                        if ((0 or 1 or 2 or 2) and 2 == 0) {
                            stringBuilder2.append(" allowAssetPackDeletion")
                        }
                        throw IllegalStateException("Missing required properties:".plus(stringBuilder2))
                    }
                    val appUpdateOptions = options(updateType, true)
                    val updateManager = state.updateManager
                    val updateLauncher = state.launcher
                    // Play marks the updateInfo as used when it launches the flow, so the same
                    // updateInfo starts the flow at most once.
                    if (updateInfo.isUpdateTypeAllowed(appUpdateOptions)) {
                        updateManager.startUpdateFlowForResult(updateInfo, updateLauncher, appUpdateOptions)
                    }
                    // Recorded only after the launch step; an exception above skips it.
                    state.updateType = updateType
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }
            }
        }
        return Unit
    }

    private fun options(type: Int, allowAssetPackDeletion: Boolean) =
        AppUpdateOptions.newBuilder(type).setAllowAssetPackDeletion(allowAssetPackDeletion).build()
}
