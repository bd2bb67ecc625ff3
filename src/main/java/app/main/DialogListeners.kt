/*
 * Two click listeners for AlertDialog buttons: one opens this app's page in the system settings,
 * the other closes the dialog.
 */
package app.main

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Kind 0 opens the app's page in the system settings. */
internal class ActivityDialogListener(
    private val activity: Activity,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The details-settings action needs data naming the app, given here as a package: URI
        // built from this activity's packageName.
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}

/** Kind 0 dismisses the dialog. */
internal class DialogButtonListener(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // A null dialog is skipped by the safe call.
        dialog?.dismiss()
    }
}
