/*
 * Checks that a launched MainActivity receives its objects from app.component and how the start
 * URL is chosen. The @Before clears the config file, so each test runs with the ConfigSource fetch
 * failing.
 */
package com.selbera.prod

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun noConfig() = remoteConfig()

    @Test
    fun launcherIntentInjectsAndLoadsTheStartUrl() {
        val activity = launch()
        val component = app.component
        // assertSame shows that the activity holds the component's instances rather than new ones.
        assertSame(component.appEnvironment.get(), activity.appEnvironment)
        assertSame(component.updateState.get(), activity.inAppUpdateHandler)
        assertSame(component.localDatasourceHolder.get(), activity.viewModel.source)
        // With no init_url and dev mode off, the production portal loads.
        assertEquals("https://portal.example/ko", shadowOf(activity.binding.webView).lastLoadedUrl)
        // The app suffix is appended to the WebView's default user agent.
        assertTrue(activity.binding.webView.settings.userAgentString.endsWith("; selbera/android/1.0.0"))
    }

    @Test
    fun startUrlIsTheSavedInitUrlElseThePortalOfTheMode() {
        val environment = app.component.appEnvironment.get()
        val preferences = environment.repository.preferences
        preferences.edit().putBoolean("is_dev_mode", true).apply()
        assertEquals("https://dev.portal.example/ko", environment.startUrl())
        preferences.edit().putString("init_url", "https://init.example/").apply()
        // A saved init_url wins over the portal of the mode.
        assertEquals("https://init.example/", environment.startUrl())
        // An empty init_url counts as unset, so the start URL falls back to the portal of the
        // mode.
        preferences.edit().putBoolean("is_dev_mode", false).putString("init_url", "").apply()
        assertEquals("https://portal.example/ko", environment.startUrl())
    }
}
