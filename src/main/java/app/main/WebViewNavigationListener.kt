package app.main

import android.view.View
import com.selbera.prod.MainActivity

internal class WebViewNavigationListener(
    private val activity: MainActivity,
    private val action: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        val host = activity
        when (action) {
            0 -> {
                val webView = host.binding.webView
                // runCatching drops any exception thrown by the WebView call.
                runCatching {
                    // Reloads only once a page has been loaded, meaning url is non-null.
                    if (webView.url != null) webView.reload()
                }
            }
            1 -> {
                // Set before loading starts.
                host.initialized = true
                // The is_dev_mode flag defaults to false, which selects the non-dev URL.
                host.binding.webView.loadUrl(host.appEnvironment.portalUrl())
            }
            2 -> {
                val webView = host.binding.webView
                runCatching {
                    if (webView.canGoBack()) webView.goBack()
                }
            }
            else -> {
                val webView = host.binding.webView
                runCatching {
                    if (webView.canGoForward()) webView.goForward()
                }
            }
        }
    }
}
