package app.common

import android.view.KeyEvent

/** The latest volume key presses; the callback runs when they match the sequence. */
class VolumeKeySequenceDetector {
    val sequence = listOf(
        KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP,
        KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN,
        KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN
    )
    val pressedKeys = mutableListOf<Int>()
    var callback: (() -> Unit)? = null
}
