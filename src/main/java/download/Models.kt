package download

/** A download kept while the storage permission is asked for. */
class DownloadData(
    val url: String,
    val userAgent: String,
    val contentDisposition: String,
    val mimeType: String,
    val contentLength: Long
)

class TestConfig(val code: Int, val enabled: Boolean)

class VersionInfo(val latestVersionCode: Int, val minimumVersionCode: Int, val showPopup: Boolean)
