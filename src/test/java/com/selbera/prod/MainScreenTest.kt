/*
 * Robolectric tests of the main screen through its views and WebView shadows: bottom bar buttons,
 * system back, auth deep links, the host whitelist for links and popups, the image file chooser,
 * downloads with and without storage permission, full-screen video and the bar's scroll animation.
 * Each test launches the activity with a remote whitelist holding portal.example, drives the
 * WebView's clients and listeners directly, and checks what the shadows recorded.
 */
package com.selbera.prod

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Runs before each test, so every launch sees portal.example as its only whitelisted host.
     */
    @Before
    fun whitelist() = remoteConfig("android_url_list" to """{"whitelist": ["portal.example"]}""")

    private fun deepLink(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse("selbera://auth?url=" + Uri.encode(url)))

    private fun MainActivity.chrome() = shadowOf(binding.webView).webChromeClient

    /**
     * The resource id a bar icon's drawable was created from, used to compare icon states.
     */
    private fun MainActivity.resId(view: View) = shadowOf((view as ImageView).drawable).createdFromResId

    @Test
    fun bottomBarNavigatesAndShowsHistoryState() {
        val activity = launch()
        val webView = shadowOf(activity.binding.webView)
        // Two history entries give one step back for the bar buttons to act on.
        webView.pushEntryToHistory("https://portal.example/a")
        webView.pushEntryToHistory("https://portal.example/b")
        activity.binding.button2.performClick()
        assertEquals(1, webView.goBackInvocations)
        activity.binding.button3.performClick()
        assertEquals(1, webView.goForwardInvocations)
        activity.binding.button4.performClick()
        assertEquals(1, webView.reloadInvocations)
        activity.binding.button1.performClick()
        assertTrue(activity.initialized)
        assertEquals("https://portal.example/ko", webView.lastLoadedUrl)
        // Progress 100 is expected to refresh the back and forward icons from the history.
        activity.chrome().onProgressChanged(activity.binding.webView, 100)
        assertEquals(2131165365, activity.resId(activity.binding.backButton))
        assertEquals(2131165361, activity.resId(activity.binding.forwardButton))
        activity.binding.webView.goBack()
        activity.chrome().onProgressChanged(activity.binding.webView, 100)
        // After one goBack, the forward icon is expected to switch to another resource id.
        assertEquals(2131165360, activity.resId(activity.binding.forwardButton))
    }

    @Test
    fun systemBackGoesBackInHistoryElseFinishes() {
        val activity = launch()
        shadowOf(activity.binding.webView).pushEntryToHistory("https://portal.example/a")
        shadowOf(activity.binding.webView).pushEntryToHistory("https://portal.example/b")
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(activity.binding.webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        // With one entry left, back is expected to fall through to finishing the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deepLinkLoadsItsUrlAtLaunchAndOnNewIntent() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, deepLink("https://portal.example/login")).setup()
        val webView = shadowOf(controller.get().binding.webView)
        assertEquals("https://portal.example/login", webView.lastLoadedUrl)
        // A new intent to a whitelisted subdomain over plain http loads too.
        controller.newIntent(deepLink("http://m.portal.example/next"))
        assertEquals("http://m.portal.example/next", webView.lastLoadedUrl)
    }

    @Test
    fun deepLinkIgnoresOtherUrlsAndHosts() {
        // A javascript: target is not loaded, so the start URL stays.
        val controller = Robolectric.buildActivity(MainActivity::class.java, deepLink("javascript:alert(1)")).setup()
        val webView = shadowOf(controller.get().binding.webView)
        assertEquals("https://portal.example/ko", webView.lastLoadedUrl)
        // A wrong deep-link host, a missing url parameter and a non-whitelisted target must each
        // leave the start URL in place.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("selbera://other?url=https://portal.example/x")))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("selbera://auth")))
        controller.newIntent(deepLink("https://other.example/login"))
        assertEquals("https://portal.example/ko", webView.lastLoadedUrl)
    }

    @Test
    fun linksOutsideTheWhitelistOpenOutsideAndFailuresAreReported() {
        val activity = launch()
        val client = shadowOf(activity.binding.webView).webViewClient
        // A whitelisted host stays in the WebView (false); another host is taken over (true) and
        // opened as an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(activity.binding.webView, request("https://portal.example/page")))
        assertTrue(client.shouldOverrideUrlLoading(activity.binding.webView, request("https://other.example/page")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://other.example/page", started.dataString)
        // checkActivities(true) makes Robolectric throw when no activity resolves a started
        // intent, so the market: link fails and the failure must appear in ErrorReporter's log.
        shadowOf(app).checkActivities(true)
        client.shouldOverrideUrlLoading(activity.binding.webView, request("market://details?id=x"))
        assertTrue(ShadowLog.getLogsForTag("ErrorReporter").isNotEmpty())
    }

    @Test
    fun whitelistMatchesHostsAndTheirSubdomainsOnly() {
        val decider = launch().urlPolicyDecider
        // The whitelist parsed from the config JSON holds the single host.
        assertEquals(listOf("portal.example"), decider.whitelist)
        // The subdomain rule needs a dot before the host: m.portal.example matches,
        // evilportal.example does not, and case is ignored.
        assertTrue(decider.allows("https://m.portal.example/x"))
        assertTrue(decider.allows("http://PORTAL.example"))
        assertFalse(decider.allows("https://evilportal.example/"))
        // An opaque mailto: URI has no host, so allows returns false even though the address names
        // the host.
        assertFalse(decider.allows("mailto:a@portal.example"))
    }

    @Test
    fun popupWindowHandsItsUrlToTheUrlHandler() {
        val activity = launch()
        val transport = activity.binding.webView.WebViewTransport()
        val message = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        // True tells the WebView the app creates the window; the popup's WebView comes back in the
        // transport.
        assertTrue(activity.chrome().onCreateWindow(activity.binding.webView, false, true, message))
        val popup = transport.webView
        assertTrue(shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, request("https://other.example/popup")))
        assertEquals("https://other.example/popup", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun fileChooserHandsThePickedImageToThePage() {
        val activity = launch()
        var answer: Array<Uri>? = null
        // A null FileChooserParams is passed; an image pick is still expected to start.
        activity.chrome().onShowFileChooser(activity.binding.webView, ValueCallback { answer = it }, null)
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals("image/*", pick.type)
        val image = Uri.parse("content://media/images/1")
        // A RESULT_OK reply whose data is the image URI reaches the page as a one-element array.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(image))
        assertArrayEquals(arrayOf(image), answer)
    }

    @Test
    fun fileChooserAnswersNullOnCancelAndWhenReplaced() {
        val activity = launch()
        val answers = mutableListOf<Array<Uri>?>()
        activity.chrome().onShowFileChooser(activity.binding.webView, ValueCallback { answers += it }, null)
        // Opening a second chooser while one waits answers the first with null.
        activity.chrome().onShowFileChooser(activity.binding.webView, ValueCallback { answers += it }, null)
        assertEquals(listOf<Array<Uri>?>(null), answers)
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        // Cancelling the pick answers the second with null too, two nulls in all.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null)
        assertEquals(listOf<Array<Uri>?>(null, null), answers)
    }

    @Test
    fun downloadIsEnqueuedWithUrlAgentCookiesTypeAndName() {
        // Clears requests left by other tests, so getRequest(0) is this download's.
        ShadowDownloadManager.reset()
        val activity = launch()
        val url = "https://portal.example/files/1"
        CookieManager.getInstance().setCookie(url, "session=abc")
        shadowOf(activity.binding.webView).downloadListener
            .onDownloadStart(url, "agent/1", "attachment; filename=\"report.pdf\"", "application/pdf", 10)
        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = shadowOf(shadowOf(manager).getRequest(0))
        assertEquals(Uri.parse(url), request.uri)
        assertEquals("application/pdf", request.mimeType)
        // The file name comes from the Content-Disposition header, not from the URL's last segment
        // 1.
        assertEquals("report.pdf", request.destination.lastPathSegment)
        val headers = request.requestHeaders.associate { it.first to it.second }
        assertEquals("agent/1", headers["User-Agent"])
        assertTrue(headers["Cookie"]!!.contains("session=abc"))
    }

    @Test
    fun downloadWithoutStoragePermissionIsKeptAskedForAndReplayedOrExplained() {
        val sdk = Build.VERSION.SDK_INT
        // Pretends SDK 28 so the storage-permission branch runs; the finally block restores the
        // real value for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            val activity = launch()
            shadowOf(activity.binding.webView).downloadListener
                .onDownloadStart("https://portal.example/f", "agent", "", "text/plain", 1)
            assertEquals("https://portal.example/f", activity.pendingDownload!!.url)
            val asked = shadowOf(activity).lastRequestedPermission
            // Answering with a denial (-1) is expected to show an AlertDialog whose negative
            // button reads string 2131755046.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(activity.getString(2131755046), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
            // The positive click is expected to open this app's settings details page, whose
            // package URI the test checks.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals(activity.getString(2131755047), dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
            assertEquals(Uri.fromParts("package", activity.packageName, null), shadowOf(activity).nextStartedActivity.data)
            shadowOf(app).grantPermissions(asked.requestedPermissions[0])
            // After a real grant, answering 0 replays the kept download: one request reaches
            // DownloadManager.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
            val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            assertEquals(1, shadowOf(manager).requestCount)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun fullScreenVideoIsShownOnceAndHidden() {
        val activity = launch()
        val video = View(activity)
        var hidden = 0
        // The custom view goes onto the decor view, and the requested orientation becomes 4.
        activity.chrome().onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden++ })
        assertSame(activity.window.decorView, video.parent)
        assertEquals(4, activity.requestedOrientation)
        // A second view while one is shown is refused at once: only its callback runs, adding 10.
        activity.chrome().onShowCustomView(View(activity), WebChromeClient.CustomViewCallback { hidden += 10 })
        assertEquals(10, hidden)
        // Hiding removes the first view, runs its callback (hidden 11) and sets the orientation to
        // 1.
        activity.chrome().onHideCustomView()
        assertNull(video.parent)
        assertEquals(11, hidden)
        assertEquals(1, activity.requestedOrientation)
    }

    @Test
    fun bottomBarSlidesAwayOnScrollUpAndBackOnScrollDown() {
        val activity = launch()
        val container = activity.binding.container
        // Scrolling from 300 back to 100 lowers scrollY, which is the up direction.
        activity.binding.webView.scrollTo(0, 300)
        activity.binding.webView.scrollTo(0, 100)
        // Advancing the looper 300 ms is expected to let the slide finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertFalse(activity.bottomBarShown)
        // Hidden means shifted down by the container's full height.
        assertEquals(container.height.toFloat(), container.translationY)
        // Rising to 200 is the down direction and brings the bar back to translation 0.
        activity.binding.webView.scrollTo(0, 200)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(activity.bottomBarShown)
        assertEquals(0f, container.translationY)
    }
}
