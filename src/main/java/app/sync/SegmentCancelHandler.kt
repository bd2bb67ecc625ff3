/*
 * Cancellation callback that ignores the Throwable and releases owner; kinds other than 0 first
 * clear owner's field through MutexLock.updater.
 */
package app.sync

internal class SegmentCancelHandler(
    private val owner: MutexLock,
    private val semaphore: OwnedContinuation,
    private val kind: Int
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        when (kind) {
            0 -> {
                owner.release(null)
            }
            else -> {
                MutexLock.updater.set(owner, null)
                owner.release(null)
            }
        }
    }
}
