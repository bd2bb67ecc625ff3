package app.main

import com.selbera.prod.MainActivity

/** Kind 0 runs after the bar is hidden, kind 1 after it is shown. */
internal class AnimationEndAction(
    private val activity: MainActivity,
    private val kind: Int
) : Runnable {
    override fun run() {
        activity.bottomBarShown = kind == 1
    }
}
