package app.ui

import android.view.View

/** Hands a click to the listener; action 4 marks the bottom bar's buttons. */
class ClickAction(
    private val listener: (View) -> Unit,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        listener(v)
    }
}
