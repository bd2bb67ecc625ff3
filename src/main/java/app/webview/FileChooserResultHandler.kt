package app.webview

import android.net.Uri

/** Answers the page's pending file chooser once. */
class FileChooserResultHandler(private val client: BrowserChromeClient) {
    fun onResult(uris: Array<Uri>?) {
        client.filePathCallback?.onReceiveValue(uris)
        client.filePathCallback = null
    }
}
