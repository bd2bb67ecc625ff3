/*
 * Loads version, test-config and URL-whitelist settings by awaiting
 * configSource.fetchAndActivate() and then parsing one JSON string. Version and whitelist keys get
 * a "dev_" prefix when the "is_dev_mode" preference is true. The test-config key never does.
 */
package app.remoteconfig

import app.config.AppEnvironment
import app.logging.ErrorReporter
import app.logging.logcat
import download.TestConfig
import download.VersionInfo
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

/**
 * 원격 구성(Remote Config)에서 각종 설정을 로드하고 관리하는 레포지토리 계층.
 *
 * @property configSource 원격 구성 데이터를 제공하는 데이터 원천
 * @property settings 개발 모드 여부를 읽어 오는 로컬 설정
 */
class RemoteConfigRepository(
    private val configSource: ConfigSource,
    private val settings: AppEnvironment
) {
    private var whitelist: List<String> = listOf()

    suspend fun fetchVersionInfo(): VersionInfo? {
        try {
            // A failed fetch returns null before any value is parsed.
            configSource.fetchAndActivate().await()
        } catch (e: Exception) {
            ErrorReporter.report(e)
            return null
        }
        return try {
            logcat()
            val prefix = if (settings.repository.preferences.getBoolean("is_dev_mode", false)) "dev_" else ""
            val versionJson = JSONObject(configSource.getString("${prefix}android_version_info"))
            // A non-numeric string such as "1.2" throws here and is caught below, so the result is
            // null.
            val versionCode = versionJson.getString("latest_version_code").toInt()
            val minimum = versionJson.getString("minimum_version_code").toInt()
            // toBoolean() gives true only for "true", ignoring case. Any other text gives false
            // and does not throw.
            val showPopup = versionJson.getString("show_popup").toBoolean()
            VersionInfo(versionCode, minimum, showPopup)
        } catch (e: Exception) {
            ErrorReporter.report(e)
            null
        }
    }

    suspend fun fetchTestConfig(): TestConfig? {
        // Unlike fetchVersionInfo, a fetch failure here propagates to the caller. Only parse
        // errors below become null.
        configSource.fetchAndActivate().await()
        val raw = configSource.getString("android_env_config")
        return runCatching {
            val json = JSONObject(raw)
            val isDevEnv = json.getString("switch_enable").toBoolean()
            val testVersionCodeText = json.getString("test_version_code")
            // An unparsable code such as "abc" becomes 0 instead of discarding the whole config.
            val testVersionCode = runCatching {
                testVersionCodeText.toInt()
            }.getOrDefault(0)
            TestConfig(testVersionCode, isDevEnv)
        }.getOrNull()
    }

    suspend fun fetchUrlWhitelist(): List<String> {
        configSource.fetchAndActivate().await()
        logcat()
        val prefix = if (settings.repository.preferences.getBoolean("is_dev_mode", false)) "dev_" else ""
        val json = configSource.getString("${prefix}android_url_list")
        val list = runCatching {
            val whitelistArray = JSONObject(json).getJSONArray("whitelist")
            List(whitelistArray.length()) { index ->
                whitelistArray.getString(index)
            }
        }.getOrElse {
            // A missing key or malformed JSON is logged and yields an empty list.
            it.message.logcat()
            emptyList()
        }
        // The cache is overwritten on every call, including with an empty list after a parse
        // failure.
        whitelist = list
        return whitelist
    }
}
