package app.update

import android.webkit.WebView
import androidx.activity.OnBackPressedCallback

/** System back: back in the WebView's history, else the action. */
class WebPageController(
    private val webView: WebView,
    val callback: ActivityRef,
    private val action: () -> Unit
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (webView.canGoBack()) webView.goBack() else action()
    }
}
