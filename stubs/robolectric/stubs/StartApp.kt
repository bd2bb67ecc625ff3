// Stand-in for a device's launcher: starts the app under Robolectric from its launcher intent,
// with stubs/remoteconfig.json as the remote config unless -Dremoteconfig.file names another,
// and prints what the screen shows. Run by the README's start command, not by the test suite.
package stubs

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selbera.prod.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        if (System.getProperty("remoteconfig.file") == null) System.setProperty("remoteconfig.file", "stubs/remoteconfig.json")
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = activity.binding.webView
        println("screen: ${activity.javaClass.name}")
        println("loaded URL: ${shadowOf(webView).lastLoadedUrl}")
        println("user agent: ${webView.settings.userAgentString}")
        val bar = activity.binding.container as ViewGroup
        println("bottom bar: " + (0 until bar.childCount).joinToString(" | ") { label(bar.getChildAt(it)) })
        println("URL whitelist: ${activity.urlPolicyDecider.whitelist}")
    }

    private fun label(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<TextView>()
            .joinToString { it.text.toString() }
        else -> view.toString()
    }
}
