/*
 * Inflates activity_main and keeps typed references to its WebView, bar container, four bar
 * buttons and back and forward icons, each looked up once in the constructor.
 */
package app.binding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import com.selbera.prod.R

/** The views of the main layout. */
class MainBinding private constructor(val root: View) {
    /**
     * findViewById's platform result is null-checked on assignment to these non-null properties,
     * so an id absent from the layout makes construction throw.
     */
    val webView: WebView = root.findViewById(R.id.webView)
    val container: View = root.findViewById(R.id.container)
    val button1: View = root.findViewById(R.id.button1)
    val button2: View = root.findViewById(R.id.button2)
    val button3: View = root.findViewById(R.id.button3)
    val button4: View = root.findViewById(R.id.button4)
    val backButton: ImageView = root.findViewById(R.id.backButton)
    val forwardButton: ImageView = root.findViewById(R.id.forwardButton)

    companion object {
        fun inflate(inflater: LayoutInflater) = MainBinding(inflater.inflate(R.layout.activity_main, null))
    }
}
