/*
 * Looks up the developer-environment screen's URL text and three buttons once, right after
 * inflating activity_dev_env; the private constructor leaves inflate as the only way to build one.
 */
package app.binding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.selbera.prod.R

/** The views of the developer-environment layout. */
class DevEnvBinding private constructor(val root: View) {
    val urlView: TextView = root.findViewById(R.id.urlView)
    val editButton: View = root.findViewById(R.id.editButton)
    val clearButton: View = root.findViewById(R.id.clearButton)
    val devModeButton: View = root.findViewById(R.id.devModeButton)

    companion object {
        fun inflate(inflater: LayoutInflater) = DevEnvBinding(inflater.inflate(R.layout.activity_dev_env, null))
    }
}
