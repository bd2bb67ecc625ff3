/*
 * Routes the main WebView's link navigations through UrlHandler, so whitelisted URLs load in place
 * and others are sent outside.
 */
package app.webview

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.navigation.UrlHandler
import com.selbera.prod.MainActivity

/** Hands each navigation of the main WebView to the UrlHandler. */
class BrowserWebViewClient(val urlHandler: UrlHandler, val activity: MainActivity) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // No request means no URL to check; false lets the WebView proceed.
        val url = request?.url?.toString() ?: return false
        return urlHandler.handleUrl(url)
    }
}
