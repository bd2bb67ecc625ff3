package app.logging

import android.util.Log

/** Reports a caught failure to the log. */
object ErrorReporter {
    fun report(e: Throwable) {
        Log.e("ErrorReporter", e.toString(), e)
    }
}

/** Logs the calling method, as a trace point. */
fun logcat() {
    val caller = Throwable().stackTrace[1]
    Log.d("selbera", "${caller.className}.${caller.methodName}")
}

fun String?.logcat() {
    Log.d("selbera", this ?: "")
}
