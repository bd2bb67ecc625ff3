/*
 * Handles clicks on the dev-environment screen's initial-URL controls. Mode 0 builds an
 * AlertDialog whose confirm button hands the edited text to UrlSaveDialogListener. Any other mode
 * clears the stored "init_url" preference and refreshes urlView from settings().initUrl().
 */
package app.devenv

import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.selbera.prod.ui.DevEnvActivity

class DevEnvClickListener(
    private val activity: DevEnvActivity,
    private val mode: Int,
) : View.OnClickListener {

    // mode 0: 초기 URL 편집 대화상자를 띄움, 그 외: 초기 URL을 비움
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // The same TextView is passed to the save listener so it updates the visible label
                // once the user confirms.
                val urlView = activity.binding.urlView
                val urlEdit = EditText(activity)
                // The field is prefilled with the current value, so the user edits the existing
                // URL instead of retyping it.
                urlEdit.setText(activity.settings().initUrl())

                urlEdit.hint = "https://example.com"
                urlEdit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
                AlertDialog.Builder(activity).apply {
                    setTitle("초기 페이지 URL 설정")
                    setView(urlEdit)
                    setPositiveButton("확인", UrlSaveDialogListener(urlEdit, activity, urlView))
                    // A null listener means cancelling only dismisses the dialog, and nothing is
                    // written.
                    setNegativeButton("취소", null)
                    show()
                }
            }

            else -> {
                activity.settings().repository.preferences.edit().apply {
                    // The key must match the one UrlSaveDialogListener writes.
                    putString("init_url", "")
                    apply()
                }
                // The label is read back through initUrl() rather than set to "", so it shows
                // whatever initUrl() yields for an empty stored value.
                activity.binding.urlView.text = activity.settings().initUrl()
            }
        }
    }
}
