/*
 * Turns WebView download requests into DownloadManager jobs that carry the page's user agent and
 * cookies and save into the public Downloads folder. On SDK 28 or lower without write permission,
 * it stores the request's arguments on the activity and launches the permission request instead of
 * enqueuing.
 */
package webdownload

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import com.selbera.prod.MainActivity
import download.DownloadData

/**
 * Hands a WebView download to the DownloadManager. Up to SDK 28 it needs the storage permission:
 * while missing, the download is kept and the permission asked for.
 */
class WebDownloadListener(
    private val activity: MainActivity,
    private val context: Context
) : DownloadListener {
    override fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimeType: String,
        contentLength: Long
    ) {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // Only SDK 28 (P) and lower take this branch; on 29 or higher the request goes straight to
        // the DownloadManager.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
            ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
        ) {
            activity.pendingDownload = DownloadData(url, userAgent, contentDisposition, mimeType, contentLength)
            activity.permissionLauncher.launch(permission)
            return
        }
        // A Content-Disposition of attachment; filename="report.pdf" yields report.pdf, used as
        // both title and file name.
        val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
        // Cookies are copied from the WebView's CookieManager because DownloadManager fetches the
        // file itself, outside the page's session.
        val request = DownloadManager.Request(Uri.parse(url))
            .setMimeType(mimeType)
            .addRequestHeader("User-Agent", userAgent)
            .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
