package app.update

import android.net.Uri

/** Decides from the remote whitelist of hosts which URLs stay in the WebView. */
class UrlPolicyDecider {
    var whitelist: List<String> = emptyList()

    /** True for a whitelisted host or one of its subdomains. */
    fun allows(url: String): Boolean {
        val host = Uri.parse(url).host ?: return false
        return whitelist.any { host.equals(it, ignoreCase = true) || host.endsWith(".$it", ignoreCase = true) }
    }
}
