/*
 * Reports vertical scroll direction: scrollY rising calls onScrollDown, falling calls onScrollUp,
 * unchanged calls neither; 300 to 100 counts as up.
 */
package app.update

import android.view.View

class ScrollListener(
    private val onScrollDown: () -> Unit,
    private val onScrollUp: () -> Unit
) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (scrollY > oldScrollY) onScrollDown() else if (scrollY < oldScrollY) onScrollUp()
    }
}
