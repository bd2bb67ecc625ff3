package com.selbera.prod

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import androidx.activity.viewModels
import androidx.lifecycle.c0_2
import androidx.lifecycle.lifecycleScope
import app.binding.RequestProvider
import app.common.UrlHandler
import app.common.VolumeKeySequenceDetector
import app.config.AppEnvironment
import app.main.ComponentBuilder
import app.main.MainActionRunnable
import app.main.MainActivityResultHandler
import app.main.WebViewNavigationListener
import app.ui.ClickAction
import app.update.ActivityRef
import app.update.ScrollListener
import app.update.UpdateState
import app.update.UrlPolicyDecider
import app.update.WebPageController
import app.webview.BrowserChromeClient
import app.webview.BrowserWebViewClient
import b.o_2
import download.DownloadData
import e.a_2
import g.g_2
import g.h
import h0.z_2
import kotlinx.coroutines.launch
import webdownload.WebDownloadListener
import java.util.Objects
import javax.inject.Inject

class MainActivity : h(), ActivityRef, C3.b_2 {
    private var navigationHost: Y2.c_2? = null

    @Volatile
    private var componentManager: A3.b_2? = null
    private val lock = Any()
    private var componentInjected = false

    init {
        // Context listener registered first, before the result launchers
        i(g_2(this, 1))
    }

    @Inject
    lateinit var urlPolicyDecider: UrlPolicyDecider

    @Inject
    lateinit var volumeKeySequenceDetector: VolumeKeySequenceDetector

    @Inject
    lateinit var inAppUpdateHandler: UpdateState

    private lateinit var binding: RequestProvider
    private val updateLauncher = o(
        MainActivityResultHandler(
            activity = this, action = 0
        ), a_2(3)
    )

    @Inject
    lateinit var appEnvironment: AppEnvironment

    private val viewModel: w3.e_2 by viewModels()
    private var initialized = false

    private var preferenceStore: DownloadData? = null

    private val fileChooserLauncher = o(
        MainActivityResultHandler(
            activity = this, action = 1
        ),
        a_2(1)
    )

    private var dataCache: G3.a_2? = null

    private val permissionLauncher = o(
        MainActivityResultHandler(
            activity = this,
            action = 2
        ),
        a_2(2)
    )
    private var firstLaunch = true

    override fun onCreate(savedInstanceState: Bundle?) {
        initializeInjection(savedInstanceState = savedInstanceState)
        val inAppUpdateHandler = this.inAppUpdateHandler

        inAppUpdateHandler.launcher = updateLauncher
        inAppUpdateHandler.activity = this
        inAppUpdateHandler.updateManager.registerListener(inAppUpdateHandler.updateListener)
        binding = RequestProvider.inflate(layoutInflater)
        k().a(
            this, z_2(
                WebPageController(
                    webView = binding.webView, callback = this, action = MainActionRunnable(
                        activity = this, action = 0
                    )
                )
            )
        )

        volumeKeySequenceDetector.callback = MainActionRunnable(
            activity = this, action = 1
        )

        setContentView(binding.root)
        binding.apply {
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

        val urlHandler = UrlHandler(MainActivity = this, context = this, urlPolicyDecider = urlPolicyDecider)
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

            // WebView debugging
            android.webkit.WebView.setWebContentsDebuggingEnabled(true)

            // Add custom User Agent
            val customUA = buildString {
                append(settings.userAgentString)
                append("; selbera/android/1.0.0")
            }
            settings.userAgentString = customUA

            // Cookie handling
            CookieManager.getInstance().apply {
                setAcceptCookie(true)
                setAcceptThirdPartyCookies(binding.webView, true)
            }

            webViewClient = BrowserWebViewClient(urlHandler, this@MainActivity)
            webChromeClient = BrowserChromeClient(
                activity = this@MainActivity, urlHandler = urlHandler, callback = this@MainActivity
            )

            setDownloadListener(
                WebDownloadListener(
                    MainActivity = this@MainActivity, context = this@MainActivity
                )
            )

            setOnScrollChangeListener(
                ScrollListener(
                    onScrollDown = MainActionRunnable(
                        activity = this@MainActivity, action = 2
                    ), onScrollUp = MainActionRunnable(
                        activity = this@MainActivity, action = 3
                    )
                )
            )
        }

        intent?.let { intent ->
            handleDeepLink(intent)
        }
        binding.webView.loadUrl(appEnvironment.startUrl())
        lifecycleScope.launch { viewModel.collectSession(this@MainActivity) }
        lifecycleScope.launch { viewModel.collectUpdateState(this@MainActivity) }
        lifecycleScope.launch { viewModel.collectNavigation(this@MainActivity) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeepLink(intent = intent)
    }

    override fun onPause() {
        CookieManager.getInstance().flush()
        super.onPause()
    }

    override fun c(): Any {
        return getComponentManager().c()
    }

    fun getComponentManager(): A3.b_2 =
        componentManager ?: synchronized(lock) {
            componentManager ?: A3.b_2(this).also { componentManager = it }
        }

    // Wraps the default factory with the keyed view model factory
    override fun j(): c0_2 {
        val defaultViewModelProviderFactory = super.j()
        val component = l1.b_2.k(z3.a_2::class.java, this) as ComponentBuilder
        val viewModelKeys = D3.b_2(f2.m_2.a(1, arrayOf<Any>("w3.e", true), null))
        val viewModelComponentBuilder = c1.i(component.singletonComponent, component.retainedComponent)
        return z3.d_2(
            viewModelKeys,
            Objects.requireNonNull(defaultViewModelProviderFactory),
            viewModelComponentBuilder
        )
    }

    private fun initializeInjection(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (application is C3.b_2) {
            val retainedComponentManager = getComponentManager().d as A3.b_2
            val storeOwner: o_2 = retainedComponentManager.c
            val factoryOwner = retainedComponentManager.d as o_2
            val factory = A3.c_2(factoryOwner, 0)
            val store = storeOwner.e()
            val extras = storeOwner.a()

            val component =
                (c1.i(store, factory, extras).t(A3.e_2::class) as A3.e_2).c

            this.navigationHost = component

            if (component.b == null) {
                component.b = a()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val detector = volumeKeySequenceDetector
        // Keeps the latest volume key presses and fires the callback once they match the sequence
        if (event != null && event.action == KeyEvent.ACTION_DOWN &&
            listOf(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN).contains(event.keyCode)
        ) {
            val pressedKeys = detector.pressedKeys
            pressedKeys.add(event.keyCode)
            val sequence = detector.sequence
            if (pressedKeys.size > sequence.size) {
                pressedKeys.removeAt(0)
            }
            if (pressedKeys == sequence) {
                pressedKeys.clear()
                detector.callback?.invoke()
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        val inAppUpdateHandler = this.inAppUpdateHandler

        inAppUpdateHandler.updateManager.unregisterListener(
            inAppUpdateHandler.updateListener
        )

        releaseBridge()
    }

    private fun releaseBridge() {
        super.onDestroy()
        navigationHost?.apply {
            b = null
        }
    }

    internal fun handleDeepLink(intent: Intent) {
        val data = intent.data
        data.toString()
        data?.let {
            when (it.scheme) {
                "selbera" -> {
                    when (it.host) {
                        "auth" -> {
                            val redirectUrl = Y1.b_2.k(it, "url")
                            redirectUrl?.takeIf { url -> isWebUrl(url) }?.let { url ->
                                binding.webView.loadUrl(url)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun isWebUrl(url: String): Boolean {
        val scheme = Uri.parse(url).scheme ?: return false
        return scheme.equals("https", ignoreCase = true) || scheme.equals("http", ignoreCase = true)
    }

    fun openExternalUrl(url: String) {
        try {
            val webUrl = Uri.parse(url)

            Intent(Intent.ACTION_VIEW, webUrl).also {
                startActivity(it)
            }
        } catch (e: Exception) {
            n1.g_2.A(e)
        }
    }
}
