/*
 * Blocks in-WebView loading for every request by returning true, and passes each non-empty URL to
 * UrlHandler.handleUrl when a WebView is present.
 */
package app.webview

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.navigation.UrlHandler

class LinkWebViewClient(val handler: UrlHandler) : WebViewClient() {
    override fun shouldOverrideUrlLoading(
        webView: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        val url = request?.url?.toString()
        if (webView != null && !url.isNullOrEmpty()) {
            handler.handleUrl(url)
        }
        return true
    }

}
