/*
 * Shared helpers for the Robolectric tests: an accessor for the application, a writer for the
 * config file that ConfigSource reads, draining of the main looper, launching MainActivity and a
 * fixed WebResourceRequest.
 */
package com.selbera.prod

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

val app: SelberaApplication get() = RuntimeEnvironment.getApplication() as SelberaApplication

/** Writes the remote config file that the Firebase stand-in reads; no entries: no file. */
fun remoteConfig(vararg entries: Pair<String, Any>) {
    if (entries.isEmpty()) {
        // With the property cleared, ConfigSource.fetchAndActivate fails with
        // FileNotFoundException.
        System.clearProperty("remoteconfig.file")
        return
    }
    val file = File.createTempFile("remoteconfig", ".json").apply { deleteOnExit() }
    // Every value is stored via toString, so a JSONObject entry becomes its JSON text, which
    // matches ConfigSource's string-only getString.
    file.writeText(JSONObject(entries.associate { (key, value) -> key to value.toString() }).toString())
    // A system property is process-wide, so the file stays in effect until the next remoteConfig
    // call.
    System.setProperty("remoteconfig.file", file.path)
}

/**
 * Runs the tasks queued on the paused main looper.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Starts MainActivity from the launcher intent, or from the given one. */
fun launch(intent: Intent? = null): MainActivity {
    val start = intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)
    // setup takes the activity through create, start and resume, and idle then runs the work they
    // posted.
    return Robolectric.buildActivity(MainActivity::class.java, start).setup().get().also { idle() }
}

/**
 * Only the URL varies; the request is always a main-frame GET with a gesture, no redirect and no
 * headers.
 */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
