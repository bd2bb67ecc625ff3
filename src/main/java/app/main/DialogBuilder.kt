/*
 * Keeps a dialog's title and two buttons in a mutable DialogParams, which the caller fills in
 * before create turns them into an AlertDialog.
 */
package app.main

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

class DialogParams {
    var title: CharSequence? = null
    var positiveText: CharSequence? = null
    var positiveListener: DialogInterface.OnClickListener? = null
    var negativeText: CharSequence? = null
    var negativeListener: DialogInterface.OnClickListener? = null
}

/** Builds an AlertDialog from the params that its caller fills in. */
class DialogBuilder(private val context: Context) {
    val params = DialogParams()

    /**
     * params are read at call time, so edits made after create do not reach that dialog; each call
     * returns a new one.
     */
    fun create(): AlertDialog {
        return AlertDialog.Builder(context)
            .setTitle(params.title)
            .setPositiveButton(params.positiveText, params.positiveListener)
            .setNegativeButton(params.negativeText, params.negativeListener)
            .create()
    }
}
