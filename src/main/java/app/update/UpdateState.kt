package app.update

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus

/**
 * The in-app update: the requested type (1 immediate, 0 flexible), the Play manager and the
 * launcher of its flow.
 */
class UpdateState(val updateManager: AppUpdateManager) {
    var state = -1
        private set
    var updateType = -1
    var activity: ActivityRef? = null
    lateinit var launcher: ActivityResultLauncher<IntentSenderRequest>

    /** Completes a flexible update once it is downloaded. */
    val updateListener = InstallStateUpdatedListener { installState ->
        if (installState.installStatus() == InstallStatus.DOWNLOADED) updateManager.completeUpdate()
    }

    /** Records the type and hands Play's update info to UpdateRequestHandler. */
    fun setState(type: Int) {
        state = type
        updateManager.appUpdateInfo.addOnSuccessListener { UpdateRequestHandler(type, this).invoke(it) }
    }
}
