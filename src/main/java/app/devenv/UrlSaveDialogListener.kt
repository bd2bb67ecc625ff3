/*
 * Stores the trimmed dialog text under the "init_url" preference and shows the same string in
 * urlView, so a whitespace-only entry saves "".
 */
package app.devenv

import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import com.selbera.prod.ui.DevEnvActivity

class UrlSaveDialogListener(
    private val urlInput: EditText,
    private val activity: DevEnvActivity,
    private val urlView: TextView,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val resultUrl = urlInput.text.toString().trim()
        activity.settings().repository.preferences.edit().apply {
            putString("init_url", resultUrl)
            apply()
        }
        urlView.text = resultUrl
    }
}
