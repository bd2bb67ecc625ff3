/*
 * Tests under Robolectric how remote config drives MainActivity's in-app updates, the volume-key
 * sequence that opens DevEnvActivity, dev mode and the repository's parsing rules. Each test
 * writes the config with remoteConfig before it launches the activity or calls the repository, so
 * the config in effect is the last one written before that call. Preferences come from
 * app.component's preference store and are shared by the activity, DevEnvActivity and the
 * repository. Tests that need a fake update manager install it in AppUpdateFactory.instance, and
 * the @After method clears that field after every test.
 */
package com.selbera.prod

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.result.IntentSenderRequest
import androidx.appcompat.app.AlertDialog
import app.main.AppUpdateContext
import app.main.AppUpdateFactory
import app.main.AppUpdateHolder
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.selbera.prod.ui.DevEnvActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RemoteFeaturesTest {
    /**
     * A getter rather than a stored value, so each access goes through app.component at the time
     * of the call.
     */
    private val preferences get() = app.component.preferenceStore.get().preferences

    @After
    fun realUpdateManager() {
        // Clears the holder that fakeUpdateManager installs, so the fake does not carry into the
        // next test.
        AppUpdateFactory.instance = null
    }

    private fun fakeUpdateManager() = FakeAppUpdateManager(app).also { fake ->
        fake.setUpdateAvailable(140)
        AppUpdateFactory.instance = AppUpdateHolder(object : AppUpdateContext(app) {
            override fun create() = fake
        })
    }

    /**
     * Builds one config entry whose value is a JSON object of strings; remoteConfig stores it as
     * its JSON text. Passing key "dev_android_version_info" gives the entry that is read in dev
     * mode.
     */
    private fun versionInfo(latest: String, minimum: String, popup: String, key: String = "android_version_info") =
        key to JSONObject(mapOf("latest_version_code" to latest, "minimum_version_code" to minimum, "show_popup" to popup))

    private fun pressSecretSequence(activity: MainActivity) {
        // Replays the detector's own sequence as key-down events, then idles so work posted in
        // response runs before the asserts.
        activity.volumeKeySequenceDetector.sequence.forEach { activity.onKeyDown(it, KeyEvent(KeyEvent.ACTION_DOWN, it)) }
        idle()
    }

    private fun View.editText(): EditText? =
        this as? EditText ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).editText() } }

    @Test
    fun immediateUpdateStartsAndItsCancelClosesTheApp() {
        val fake = fakeUpdateManager()
        // The minimum is 134 while the other tests treat 133 as the latest version, so the update
        // is mandatory.
        remoteConfig(versionInfo("140", "134", "false"))
        val activity = launch()
        assertTrue(fake.isImmediateFlowVisible)
        // In Play Core's AppUpdateType, 1 is IMMEDIATE.
        assertEquals(1, activity.updateState().updateType)
        val sender = PendingIntent.getActivity(app, 0, Intent(), PendingIntent.FLAG_IMMUTABLE).intentSender
        // A dummy IntentSender is launched through the activity's launcher so that a request code
        // is registered for it.
        activity.updateState().launcher.launch(IntentSenderRequest.Builder(sender).build())
        val sent = shadowOf(activity).lastIntentSenderRequest
        // Returning RESULT_CANCELED for that request code stands in for the user dismissing the
        // immediate update.
        activity.activityResultRegistry.dispatchResult(sent.requestCode, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun flexibleUpdateIsOfferedAndCompletedOnceDownloaded() {
        val fake = fakeUpdateManager()
        // The minimum of 100 does not force an update, but latest 140 with show_popup "true"
        // offers the flexible flow.
        remoteConfig(versionInfo("140", "100", "true"))
        launch()
        assertTrue(fake.isConfirmationDialogVisible)
        fake.userAcceptsUpdate()
        fake.downloadStarts()
        fake.downloadCompletes()
        // The fake shows the install splash only after completeUpdate is called, so this proves
        // the app completes the update once the download finishes.
        assertTrue(fake.isInstallSplashScreenVisible)
    }

    @Test
    fun noUpdateWithoutPopupAtTheLatestVersionOrWithoutVersionInfo() {
        val fake = fakeUpdateManager()
        // The cases are show_popup "false", a latest code of 133 that the test name treats as the
        // installed version, and an unparseable latest code; each launch must leave the update
        // state at -1.
        for (config in listOf(versionInfo("140", "100", "false"), versionInfo("133", "133", "true"), versionInfo("x", "100", "true"))) {
            remoteConfig(config)
            assertEquals(-1, launch().updateState().state)
        }
        assertFalse(fake.isConfirmationDialogVisible || fake.isImmediateFlowVisible)
    }

    @Test
    fun secretSequenceOpensTheDeveloperScreenWhenTheTestConfigAllows() {
        // With switch_enable "true" and test_version_code 133 the sequence is allowed.
        remoteConfig("android_env_config" to """{"switch_enable": "true", "test_version_code": "133"}""")
        val activity = launch()
        pressSecretSequence(activity)
        assertEquals(DevEnvActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun secretSequenceTurnsDevModeOffWithoutTestConfigAndIsIgnoredForLaterVersions() {
        // With no config file, the sequence must switch dev mode off rather than open the
        // developer screen.
        remoteConfig()
        preferences.edit().putBoolean("is_dev_mode", true).apply()
        pressSecretSequence(launch())
        assertFalse(preferences.getBoolean("is_dev_mode", true))
        // test_version_code 134 is the case the test name calls a later version, so the sequence
        // is ignored.
        remoteConfig("android_env_config" to """{"switch_enable": "true", "test_version_code": "134"}""")
        val activity = launch()
        pressSecretSequence(activity)
        // Pressing the keys in reverse order must not trigger the screen either.
        activity.volumeKeySequenceDetector.sequence.reversed().forEach { activity.onKeyDown(it, KeyEvent(KeyEvent.ACTION_DOWN, it)) }
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun developerScreenEditsClearsAndSwitchesToDevMode() {
        preferences.edit().putString("init_url", "https://init.example/").apply()
        val activity = Robolectric.buildActivity(DevEnvActivity::class.java).setup().get()
        assertEquals("https://init.example/", activity.binding.urlView.text.toString())
        activity.binding.editButton.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The padding checks that the stored URL is trimmed.
        dialog.window!!.decorView.editText()!!.setText("  https://new.example/  ")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("https://new.example/", preferences.getString("init_url", null))
        assertEquals("https://new.example/", activity.binding.urlView.text.toString())
        activity.binding.clearButton.performClick()
        // Clearing stores an empty string rather than removing the key.
        assertEquals("", preferences.getString("init_url", null))
        assertEquals("", activity.binding.urlView.text.toString())
        activity.binding.devModeButton.performClick()
        assertTrue(preferences.getBoolean("is_dev_mode", false))
        assertTrue(activity.isFinishing)
        // Dev mode is now on, so the whitelist is read from the dev key, and with init_url empty
        // the start URL falls back to the dev portal.
        remoteConfig("dev_android_url_list" to """{"whitelist": ["dev.portal.example"]}""")
        val next = launch()
        assertEquals("https://dev.portal.example/ko", shadowOf(next.binding.webView).lastLoadedUrl)
        assertEquals(listOf("dev.portal.example"), next.urlPolicyDecider.whitelist)
    }

    @Test
    fun remoteConfigRepositoryFetchesVersionTestConfigAndWhitelist() = runBlocking {
        // show_popup "TRUE" in capitals must still parse as true.
        remoteConfig(
            versionInfo("140", "100", "TRUE"),
            "android_env_config" to """{"switch_enable": "true", "test_version_code": "120"}""",
            "android_url_list" to """{"whitelist": ["portal.example", "cdn.example"]}"""
        )
        val repository = app.component.remoteConfigRepository.get()
        val info = repository.fetchVersionInfo()!!
        // The string codes come back as ints.
        assertEquals(listOf(140, 100), listOf(info.latestVersionCode, info.minimumVersionCode))
        assertTrue(info.showPopup)
        val testConfig = repository.fetchTestConfig()!!
        assertEquals(120, testConfig.code)
        assertTrue(testConfig.enabled)
        assertEquals(listOf("portal.example", "cdn.example"), repository.fetchUrlWhitelist())
    }

    @Test
    fun remoteConfigRules() = runBlocking {
        val repository = app.component.remoteConfigRepository.get()
        remoteConfig()
        // Without a config file the version info is null, but fetchTestConfig throws.
        assertNull(repository.fetchVersionInfo())
        assertTrue(runCatching { repository.fetchTestConfig() }.isFailure)
        // show_popup is missing, switch_enable and test_version_code are unparseable, and the
        // whitelist is a string rather than an array.
        remoteConfig(
            "android_version_info" to """{"latest_version_code": "140", "minimum_version_code": "100"}""",
            "android_env_config" to """{"switch_enable": "yes", "test_version_code": "abc"}""",
            "android_url_list" to """{"whitelist": "portal.example"}""",
            versionInfo("150", "120", "true", "dev_android_version_info")
        )
        assertNull(repository.fetchVersionInfo())
        val testConfig = repository.fetchTestConfig()!!
        // Bad env values give code 0 and enabled false, not null.
        assertEquals(0, testConfig.code)
        assertFalse(testConfig.enabled)
        assertEquals(emptyList<String>(), repository.fetchUrlWhitelist())
        preferences.edit().putBoolean("is_dev_mode", true).apply()
        // With dev mode on, the version info is read from dev_android_version_info, so latest is
        // 150.
        assertEquals(150, repository.fetchVersionInfo()!!.latestVersionCode)
        remoteConfig(versionInfo("1x", "100", "true"), "android_env_config" to """{"switch_enable": "true"}""")
        preferences.edit().putBoolean("is_dev_mode", false).apply()
        // An unparseable latest code "1x" gives null, and an env config without test_version_code
        // gives null rather than defaults.
        assertNull(repository.fetchVersionInfo())
        assertNull(repository.fetchTestConfig())
    }
}
