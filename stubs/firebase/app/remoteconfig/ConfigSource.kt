// Stand-in for Firebase Remote Config (Firebase is not served here). Its "server" is a JSON object
// (key -> string value) in the file that the system property remoteconfig.file names.
package app.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException

class ConfigSource {
    private var values = JSONObject()

    /** Reads the file and activates its values; no file makes the task fail. */
    fun fetchAndActivate(): Task<Boolean> = try {
        val path = System.getProperty("remoteconfig.file")
            ?: throw FileNotFoundException("remoteconfig.file is not set")
        values = JSONObject(File(path).readText())
        Tasks.forResult(true)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    /** The activated value, "" for a missing key. */
    fun getString(key: String): String = values.optString(key, "")
}
