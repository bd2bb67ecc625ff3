package app.main

import androidx.lifecycle.viewModelScope
import com.selbera.prod.MainActivity
import com.selbera.prod.ui.DevEnvActivity
import kotlinx.coroutines.launch

internal class MainActionRunnable(
    private val target: BaseActivity,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                (target as MainActivity).finish()
            }
            1 -> {
                val viewModel = (target as MainActivity).viewModel
                // Turns dev mode off only while no test config is known.
                if (viewModel.testConfig == null) viewModel.source.localDatasource.appPreferences.setDevMode(false)
                // Reloads only when the test config is enabled and its code is at most VERSION_CODE.
                viewModel.testConfig?.takeIf { it.enabled && MainViewModel.VERSION_CODE >= it.code }?.let {
                    viewModel.viewModelScope.launch {
                        viewModel.reload()
                    }
                }
            }
            2 -> {
                val activity = (target as MainActivity)
                // Slides the container back to 0 over 200 ms, only while the bar is hidden.
                if (!activity.bottomBarShown)
                    activity.binding.container.animate()
                        .translationY(0f)
                        .setDuration(200)
                        .withEndAction(AnimationEndAction(activity, 1))
                        .start()
            }
            3 -> {
                val activity = target as MainActivity
                if (activity.bottomBarShown)
                    // Slides the container down by its own height over 200 ms, only while the bar
                    // is shown.
                    activity.binding.container.animate()
                        .translationY(activity.binding.container.height.toFloat())
                        .setDuration(200)
                        .withEndAction(AnimationEndAction(activity, 0))
                        .start()
            }
            else -> {
                val activity = target as DevEnvActivity
                activity.environment.repository.setDevMode(true)
                // Closes every activity in the task so the new dev mode takes effect.
                activity.finishAffinity()
            }
        }
    }
}
