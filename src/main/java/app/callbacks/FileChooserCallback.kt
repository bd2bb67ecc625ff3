package app.callbacks

import android.net.Uri
import app.webview.FileChooserResultHandler

/** Carries the picked files to the chooser's handler; kind 1 is the image picker. */
class FileChooserCallback(
    private val handler: FileChooserResultHandler,
    val kind: Int
) : (Array<Uri>?) -> Unit {
    override fun invoke(uris: Array<Uri>?) {
        handler.onResult(uris)
    }
}
