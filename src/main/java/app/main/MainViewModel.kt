package app.main

import android.content.Intent
import androidx.lifecycle.ViewModel
import com.selbera.prod.MainActivity
import com.selbera.prod.ui.DevEnvActivity
import download.TestConfig
import kotlinx.coroutines.channels.Channel

class MainViewModel(service: ServiceImpl, private val updates: AppUpdateRepository) : ViewModel() {
    val source = service.source
    private val remoteConfigRepository = service.remoteConfigRepository
    private val navigation = Channel<Unit>(Channel.CONFLATED)

    /** The remote test config; null while none is known. */
    var testConfig: TestConfig? = null

    /** Asks for the developer-environment screen. */
    suspend fun reload() {
        navigation.send(Unit)
    }

    /** Loads the URL whitelist and the test config; a failed fetch leaves them empty. */
    suspend fun collectSession(activity: MainActivity) {
        activity.urlPolicyDecider.whitelist =
            runCatching { remoteConfigRepository.fetchUrlWhitelist() }.getOrDefault(emptyList())
        testConfig = runCatching { remoteConfigRepository.fetchTestConfig() }.getOrNull()
    }

    /** Compares the remote version info with this build's version code. */
    suspend fun collectUpdateState(activity: MainActivity) {
        val info = updates.remoteConfigRepository.fetchVersionInfo()
        val state = when {
            info == null -> DownloadState.Failed
            VERSION_CODE < info.minimumVersionCode -> DownloadState.Idle
            VERSION_CODE < info.latestVersionCode && info.showPopup -> DownloadState.Ready
            else -> DownloadState.Failed
        }
        LoadStateCollector(activity).collect(state)
    }

    suspend fun collectNavigation(activity: MainActivity) {
        for (request in navigation) {
            activity.startActivity(Intent(activity, DevEnvActivity::class.java))
        }
    }

    companion object {
        /** The manifest's versionCode. */
        const val VERSION_CODE = 133
    }
}
