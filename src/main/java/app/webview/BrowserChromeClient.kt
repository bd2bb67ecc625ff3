/*
 * Drives the WebView's browser chrome. When a page finishes loading, it refreshes the back and
 * forward icons. It shows full-screen custom views on the activity's decor view with the system
 * bars hidden and sensor rotation. It routes file chooser requests to the activity's image picker,
 * and it opens popup windows in a new WebView whose links go to UrlHandler. customView and
 * customViewCallback are set by onShowCustomView and cleared by onHideCustomView. filePathCallback
 * keeps the page's pending chooser callback, and FileChooserResultHandler is given this client.
 */
package app.webview

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.view.WindowCompat
import app.callbacks.FileChooserCallback
import app.logging.logcat
import app.navigation.UrlHandler
import com.selbera.prod.MainActivity
import com.selbera.prod.R

/**
 * activity is used for window, decor view and orientation changes, and mainActivity for binding
 * buttons and launchers.
 */
class BrowserChromeClient(
    val activity: MainActivity,
    val urlHandler: UrlHandler,
    val mainActivity: MainActivity
) : WebChromeClient() {

    /**
     * Non-null only while a full-screen view is attached, and it guards against a second one.
     */
    var customView: View? = null
    var customViewCallback: CustomViewCallback? = null
    /**
     * Holds the chooser request that has not yet been answered.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onProgressChanged(webView: WebView?, newProgress: Int) {
        // Once loaded, switch the back/forward icons to match the navigation history
        if (newProgress == 100 && webView != null) {
            // At progress 100 the history reflects the loaded page. For example, on the first page
            // canGoBack() is false, so the disabled back icon is shown.
            val backIcon = if (webView.canGoBack()) R.drawable.ic_back_enabled else R.drawable.ic_back_disabled
            mainActivity.binding.backButton.setImageResource(backIcon)
            val forwardIcon = if (webView.canGoForward()) R.drawable.ic_forward_enabled else R.drawable.ic_forward_disabled
            mainActivity.binding.forwardButton.setImageResource(forwardIcon)
        }
        super.onProgressChanged(webView, newProgress)
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        // A second request while one view is showing is declined at once through its own callback,
        // so the first view stays attached.
        if (customView != null) {
            callback?.onCustomViewHidden()
            return
        }
        customView = view
        customViewCallback = callback
        (activity.window.decorView as FrameLayout).addView(
            customView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // The sensor orientation lets full-screen content rotate. onHideCustomView goes back to
        // portrait.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        // API 30 and up uses WindowInsetsController, and older versions fall back to
        // systemUiVisibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Passing false lets the custom view draw under the area the bars occupied.
            WindowCompat.setDecorFitsSystemWindows(activity.window, false)
            val controller = activity.window.insetsController
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                // Swiping brings the bars back only for a moment, so the view stays full screen.
                controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // A fixed flag set that onHideCustomView resets to 0.
            activity.window.decorView.systemUiVisibility = 5638
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        valueCallback: ValueCallback<Array<Uri>>?,
        parameters: FileChooserParams?
    ): Boolean {
        // Answering the earlier callback with null cancels that request, so it is not left pending
        // when a new one replaces it.
        filePathCallback?.onReceiveValue(null)
        filePathCallback = valueCallback
        val resultHandler = FileChooserResultHandler(this)
        mainActivity.fileChooserCallback = FileChooserCallback(resultHandler, 1)
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        mainActivity.imagePickerLauncher.launch(intent)
        // Returning true tells WebView that the result will arrive later through valueCallback.
        return true
    }

    override fun onHideCustomView() {
        (activity.window.decorView as FrameLayout).removeView(customView)
        customView = null
        // The view is detached and the field cleared before WebView is told, so a new show request
        // afterwards is accepted.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        // Orientation is locked to portrait, whatever it was before the view was shown.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(activity.window, true)
            val controller = activity.window.insetsController
            controller?.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
        } else {
            activity.window.decorView.systemUiVisibility = 0
        }
    }

    override fun onCreateWindow(
        webView: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        message: Message?
    ): Boolean {
        logcat()
        val context = webView?.context
        if (webView != null && context != null) {
            // The popup shares the opener's context, and its link navigation goes to urlHandler
            // through LinkWebViewClient.
            val popupWebView = WebView(context)
            popupWebView.webViewClient = LinkWebViewClient(urlHandler)
            (message?.obj as? WebView.WebViewTransport)?.webView = popupWebView
            // Placing the new WebView in the transport and sending the message completes the
            // window creation. Returning false instead declines the popup.
            message?.sendToTarget()
            return true
        }
        return false
    }
}
