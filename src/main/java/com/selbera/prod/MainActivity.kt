/*
 * Hosts the app's single WebView screen and wires injected helpers into it: the in-app update
 * state, a volume-key sequence detector, a URL policy and the navigation buttons. onCreate must
 * run super.onCreate first, because that call triggers the injection the rest of onCreate reads.
 * It then configures the WebView, loads the start page and applies any deep link, so a trusted
 * link replaces the start page. Three view-model flows are collected for the activity's lifetime,
 * and onDestroy unregisters the update listener before the base teardown.
 */
package com.selbera.prod

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.binding.MainBinding
import app.common.VolumeKeySequenceDetector
import app.config.AppEnvironment
import app.logging.ErrorReporter
import app.main.BaseActivity
import app.main.MainActionRunnable
import app.main.MainActivityResultHandler
import app.main.MainViewModel
import app.main.WebViewNavigationListener
import app.navigation.UrlHandler
import app.ui.ClickAction
import app.update.ActivityRef
import app.update.ScrollListener
import app.update.UpdateState
import app.update.UrlPolicyDecider
import app.update.WebPageController
import app.webview.BrowserChromeClient
import app.webview.BrowserWebViewClient
import download.DownloadData
import kotlinx.coroutines.launch
import webdownload.WebDownloadListener
import javax.inject.Inject

class MainActivity : BaseActivity(), ActivityRef {
    init {
        // Context listener registered first, before the result launchers
        addOnContextAvailableListener { component.inject(this) }
    }

    @Inject
    lateinit var urlPolicyDecider: UrlPolicyDecider

    @Inject
    lateinit var volumeKeySequenceDetector: VolumeKeySequenceDetector

    @Inject
    lateinit var inAppUpdateHandler: UpdateState

    lateinit var binding: MainBinding
    /**
     * Result launchers are created as field initializers so they are registered before the
     * activity starts. Each one hands its own MainActivityResultHandler a distinct action value: 0
     * for updates, 1 for permissions, 2 for the image picker.
     */
    private val updateLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(),
        MainActivityResultHandler(
            activity = this, action = 0
        )::onActivityResult
    )

    @Inject
    lateinit var appEnvironment: AppEnvironment

    val viewModel: MainViewModel by viewModels()
    var initialized = false

    var pendingDownload: DownloadData? = null

    val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        MainActivityResultHandler(
            activity = this, action = 1
        )::onActivityResult
    )

    var fileChooserCallback: ((Array<Uri>?) -> Unit)? = null

    val imagePickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        MainActivityResultHandler(
            activity = this,
            action = 2
        )::onActivityResult
    )
    var bottomBarShown = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come first: this super.onCreate call runs the injection that the next three lines
        // depend on.
        initializeInjection(savedInstanceState = savedInstanceState)
        inAppUpdateHandler.launcher = updateLauncher
        inAppUpdateHandler.activity = this
        inAppUpdateHandler.updateManager.registerListener(inAppUpdateHandler.updateListener)
        // Inflated before the back callback, because WebPageController needs binding.webView.
        binding = MainBinding.inflate(layoutInflater)
        onBackPressedDispatcher.addCallback(
            this,
            WebPageController(
                webView = binding.webView, callback = this, action = MainActionRunnable(
                    target = this, kind = 0
                )
            )
        )

        volumeKeySequenceDetector.callback = MainActionRunnable(
            target = this, kind = 1
        )

        setContentView(binding.root)
        binding.apply {
            // Every button wraps its WebViewNavigationListener in a ClickAction with action 4.
            // Only the inner action differs: 1, 2, 3 and 0 for buttons one to four.
            button1.setOnClickListener(
                ClickAction(
                    listener = WebViewNavigationListener(
                        activity = this@MainActivity, action = 1
                    ), action = 4
                )
            )
            button2.setOnClickListener(
                ClickAction(
                    listener = WebViewNavigationListener(
                        activity = this@MainActivity, action = 2
                    ), action = 4
                )
            )
            button3.setOnClickListener(
                ClickAction(
                    listener = WebViewNavigationListener(
                        activity = this@MainActivity, action = 3
                    ), action = 4
                )
            )
            button4.setOnClickListener(
                ClickAction(
                    listener = WebViewNavigationListener(
                        activity = this@MainActivity, action = 0
                    ), action = 4
                )
            )
        }

        val urlHandler = UrlHandler(activity = this, context = this, urlPolicyDecider = urlPolicyDecider)
        binding.webView.apply {
            settings.apply {
                @Suppress("SetJavaScriptEnabled") setJavaScriptEnabled(true)
                setJavaScriptCanOpenWindowsAutomatically(true)
                setSupportMultipleWindows(true)
                setDomStorageEnabled(true)
                setLoadsImagesAutomatically(true)
                setUseWideViewPort(true)
                setLoadWithOverviewMode(true)
                setAllowContentAccess(true)
                setAllowFileAccess(true)
                setTextZoom(100)
                setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
                setSupportZoom(true)
                setBuiltInZoomControls(true)
                setDisplayZoomControls(false)
                setCacheMode(WebSettings.LOAD_DEFAULT)
            }
            setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)

            // WebView debugging, in debuggable builds only
            android.webkit.WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

            // Add custom User Agent
            val customUA = buildString {
                append(settings.userAgentString)
                // The suffix is added to the platform default, so the result reads as the stock
                // agent followed by "; selbera/android/1.0.0".
                append("; selbera/android/1.0.0")
            }
            settings.userAgentString = customUA

            // Cookie handling
            CookieManager.getInstance().apply {
                setAcceptCookie(true)
                // Third-party cookies are enabled per WebView, so this only covers this instance.
                setAcceptThirdPartyCookies(binding.webView, true)
            }

            webViewClient = BrowserWebViewClient(urlHandler, this@MainActivity)
            webChromeClient = BrowserChromeClient(
                activity = this@MainActivity, urlHandler = urlHandler, mainActivity = this@MainActivity
            )

            setDownloadListener(
                WebDownloadListener(
                    activity = this@MainActivity, context = this@MainActivity
                )
            )

            setOnScrollChangeListener(
                ScrollListener(
                    onScrollDown = MainActionRunnable(
                        target = this@MainActivity, kind = 2
                    ), onScrollUp = MainActionRunnable(
                        target = this@MainActivity, kind = 3
                    )
                )
            )
        }

        // Any deep link is handled after this call, so a trusted link's loadUrl replaces the start
        // page load.
        binding.webView.loadUrl(appEnvironment.startUrl())
        intent?.let { intent ->
            handleDeepLink(intent)
        }
        // Each collector runs in lifecycleScope and is cancelled when the activity is destroyed.
        lifecycleScope.launch { viewModel.collectSession(this@MainActivity) }
        lifecycleScope.launch { viewModel.collectUpdateState(this@MainActivity) }
        lifecycleScope.launch { viewModel.collectNavigation(this@MainActivity) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Handles the new intent directly; this code never calls setIntent, so getIntent still
        // returns the original one.
        handleDeepLink(intent = intent)
    }

    override fun onPause() {
        // Writes in-memory cookies to persistent storage before the activity may be killed in the
        // background.
        CookieManager.getInstance().flush()
        super.onPause()
    }

    fun updateState(): UpdateState = inAppUpdateHandler

    // Builds the main view model from the app's component
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = component.viewModel() as T
        }

    /**
     * Only wraps super.onCreate, which dispatches the context-available listener and therefore the
     * injection.
     */
    private fun initializeInjection(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val detector = volumeKeySequenceDetector
        // Keeps the latest volume key presses and fires the callback once they match the sequence
        if (event != null && event.action == KeyEvent.ACTION_DOWN &&
            listOf(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN).contains(event.keyCode)
        ) {
            // Example with a sequence of [UP, UP, DOWN]: the presses UP, UP, UP, DOWN give [UP],
            // then [UP, UP], then [UP, UP, UP], and after adding DOWN the list holds four keys.
            // The oldest is dropped, leaving [UP, UP, DOWN], which matches the sequence.
            val pressedKeys = detector.pressedKeys
            pressedKeys.add(event.keyCode)
            val sequence = detector.sequence
            // One key is removed per press, so the list never grows beyond the sequence length as
            // long as it starts no longer.
            if (pressedKeys.size > sequence.size) {
                pressedKeys.removeAt(0)
            }
            // List equality compares element by element in order, so the same keys in a different
            // order do not match.
            if (pressedKeys == sequence) {
                // Clearing before the callback means a match starts a fresh window rather than
                // overlapping the next attempt.
                pressedKeys.clear()
                detector.callback?.invoke()
            }
        }

        // Volume events are never consumed here, so the system still changes the volume.
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Unregistered before the base onDestroy, which runs inside releaseBridge.
        inAppUpdateHandler.updateManager.unregisterListener(
            inAppUpdateHandler.updateListener
        )

        releaseBridge()
    }

    private fun releaseBridge() {
        super.onDestroy()
    }

    /**
     * Acts only on links with scheme selbera, host auth and a url query parameter, and loads that
     * parameter only if it passes both checks. Scheme and host are matched case-sensitively, and
     * every other link is ignored silently.
     */
    internal fun handleDeepLink(intent: Intent) {
        val data = intent.data
        data?.let {
            when (it.scheme) {
                "selbera" -> {
                    when (it.host) {
                        "auth" -> {
                            val redirectUrl = it.getQueryParameter("url")
                            redirectUrl?.takeIf { url -> isWebUrl(url) && isTrustedUrl(url) }?.let { url ->
                                binding.webView.loadUrl(url)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun isWebUrl(url: String): Boolean {
        // A string without a scheme, such as a relative path, parses to a null scheme and is
        // rejected.
        val scheme = Uri.parse(url).scheme ?: return false
        return scheme.equals("https", ignoreCase = true) || scheme.equals("http", ignoreCase = true)
    }

    // A whitelisted host, or the start page's own host, which is known before the whitelist has loaded
    private fun isTrustedUrl(url: String): Boolean =
        urlPolicyDecider.allows(url) || Uri.parse(url).host.equals(Uri.parse(appEnvironment.startUrl()).host, ignoreCase = true)

    fun openExternalUrl(url: String) {
        // Failures such as having no activity to handle the intent are reported and swallowed, so
        // the caller never sees an exception.
        try {
            val webUrl = Uri.parse(url)

            Intent(Intent.ACTION_VIEW, webUrl).also {
                startActivity(it)
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }
}
