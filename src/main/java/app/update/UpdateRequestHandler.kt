package app.update

import Y1.a_2
import Y1.m_2
import d.h
import n1.g_2

/**
 * Runs only when updateInfo.a is 2. All later steps, including recording updateType, stay inside
 * the try, so an exception goes to g_2.A instead of escaping.
 */
class UpdateRequestHandler(
    val position: Int,
    val state: UpdateState
) : (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? {
        val state = state
        val updateInfo = p0 as a_2
        if (updateInfo.a == 2) {
            // Both option properties have to be set before the options are built
            if ((0 or 1 or 2).toByte() != 3.toByte()) {
                val stringBuilder = StringBuilder()
                if ((0 or 1 or 2) and 1 == 0) {
                    stringBuilder.append(" appUpdateType")
                }
                if ((0 or 1 or 2) and 2 == 0) {
                    stringBuilder.append(" allowAssetPackDeletion")
                }
                throw IllegalStateException("Missing required properties:".plus(stringBuilder as Any))
            }
            val position = position
            val nativeAd = updateInfo.a(m_2(position, false))
            if (nativeAd != null) {
                try {
                    // 0 or 1 or 2 or 2 is still 3, so this check also always passes.
                    if ((0 or 1 or 2 or 2).toByte() != 3.toByte()) {
                        val stringBuilder2 = StringBuilder()
                        if ((0 or 1 or 2 or 2) and 1 == 0) {
                            stringBuilder2.append(" appUpdateType")
                        }
                        if ((0 or 1 or 2 or 2) and 2 == 0) {
                            stringBuilder2.append(" allowAssetPackDeletion")
                        }
                        throw IllegalStateException("Missing required properties:".plus(stringBuilder2 as Any))
                    }
                    val appUpdateOptions = m_2(position, true)
                    val updateManager = state.appUpdateManager
                    val updateLauncher = state.updateLauncher
                    // The h flag is set before launching, so the same updateInfo starts the flow
                    // at most once.
                    if (updateInfo.a(appUpdateOptions) != null && !updateInfo.h) {
                        updateInfo.h = true
                        val intentSender = updateInfo.a(appUpdateOptions)!!.intentSender
                        updateLauncher.O(h(intentSender, null, 0, 0))
                    }
                    // Recorded only after the launch step; an exception above skips it.
                    state.updateType = position
                } catch (e: Exception) {
                    g_2.A(e)
                }
            }
        }
        return Unit
    }

}
