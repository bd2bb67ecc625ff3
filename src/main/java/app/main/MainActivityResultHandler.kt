/*
 * Handles three kinds of activity result, chosen by the action code fixed at construction. The
 * result is cast to an ActivityResult for 0 and for any code other than 1, and to a Boolean for 1.
 * Code 0 may finish the activity, 1 resumes a pending download or shows a dialog, and the rest
 * hands a picked file to fileChooserCallback.
 */
package app.main

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.selbera.prod.MainActivity
import com.selbera.prod.R
import webdownload.WebDownloadListener

internal class MainActivityResultHandler(
    private val activity: MainActivity,
    private val action: Int
) : ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        when (action) {
            0 -> {
                val activityResult = result as ActivityResult
                val handler = activity.updateState()
                // Only a result code other than RESULT_OK while the state is 1 finishes the
                // activity; the activity may be null.
                if (activityResult.resultCode != Activity.RESULT_OK && handler.state == 1) {
                    handler.activity?.finish()
                }
            }
            1 -> {
                // A true result replays the stored pendingDownload through a new
                // WebDownloadListener; with no pending download, nothing happens.
                if (result as Boolean) {
                    val download = activity.pendingDownload
                    if (download != null) {
                        val listener = WebDownloadListener(activity, activity)
                        listener.onDownloadStart(
                            download.url,
                            download.userAgent,
                            download.contentDisposition,
                            download.mimeType,
                            download.contentLength
                        )
                    }
                } else {
                    // A false result shows a dialog titled with storage_permission_title, whose
                    // positive button uses ActivityDialogListener with code 0.
                    val builder = DialogBuilder(activity)
                    val params = builder.params
                    params.title = activity.getString(R.string.storage_permission_title)
                    params.positiveText = activity.getString(R.string.storage_permission_settings)
                    params.positiveListener = ActivityDialogListener(activity, 0)
                    params.negativeText = activity.getString(R.string.storage_permission_cancel)
                    params.negativeListener = DialogButtonListener(0)
                    builder.create().show()
                }
            }
            else -> {
                val activityResult = result as ActivityResult
                val intent = activityResult.data
                // RESULT_OK with a data Uri yields a one-element array; a cancelled result or an
                // intent without data yields null.
                val uris: Array<Uri>? =
                    if (activityResult.resultCode == Activity.RESULT_OK && intent != null && intent.data != null) arrayOf(intent.data!!) else null
                activity.fileChooserCallback?.invoke(uris)
                // Clearing the callback after use means a later result cannot reach the same
                // callback a second time.
                activity.fileChooserCallback = null
            }
        }
    }
}
