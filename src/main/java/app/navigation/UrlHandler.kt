package app.navigation

import android.content.Context
import app.update.UrlPolicyDecider
import com.selbera.prod.MainActivity

class UrlHandler(
    val activity: MainActivity,
    val context: Context,
    private val urlPolicyDecider: UrlPolicyDecider
) {
    /** False when the URL stays in the WebView; otherwise it is opened outside and true is returned. */
    fun handleUrl(url: String): Boolean {
        if (urlPolicyDecider.allows(url)) return false
        activity.openExternalUrl(url)
        return true
    }
}
