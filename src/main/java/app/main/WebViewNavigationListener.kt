/*
 * View callback that steers the activity's WebView by action code: 0 reloads a loaded page, 1
 * opens the portal URL, 2 goes back and any other code goes forward. The clicked view is ignored.
 */
package app.main

import android.view.View
import com.selbera.prod.MainActivity

internal class WebViewNavigationListener(
    private val activity: MainActivity,
    private val action: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (action) {
            0 -> {
                val webView = activity.binding.webView
                // runCatching swallows any exception from the WebView call, so a failed reload,
                // back or forward step does nothing.
                runCatching {
                    if (webView.url != null) webView.reload()
                }
            }
            1 -> {
                activity.initialized = true
                activity.binding.webView.loadUrl(activity.appEnvironment.portalUrl())
            }
            2 -> {
                val webView = activity.binding.webView
                runCatching {
                    if (webView.canGoBack()) webView.goBack()
                }
            }
            else -> {
                val webView = activity.binding.webView
                runCatching {
                    if (webView.canGoForward()) webView.goForward()
                }
            }
        }
    }
}
