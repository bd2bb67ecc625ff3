package app.sync

import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** A lock with one permit and the owner that holds it. */
internal class MutexLock {
    @Volatile
    @JvmField
    var owner: Any? = null
    private val permits = Semaphore(1)

    val isLocked: Boolean get() = permits.availablePermits() == 0

    fun tryLock(owner: Any?): Boolean {
        if (!permits.tryAcquire()) return false
        this.owner = owner
        return true
    }

    /** Unlocks; a non-null owner must be the one that holds the lock. */
    fun release(owner: Any?) {
        check(isLocked) { "This mutex is not locked" }
        val current = this.owner
        check(owner == null || current === owner) { "This mutex is locked by $current, but $owner is expected" }
        this.owner = null
        permits.release()
    }

    companion object {
        val updater: AtomicReferenceFieldUpdater<MutexLock, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(MutexLock::class.java, Any::class.java, "owner")
    }
}

/** A waiter of the lock and the owner it asks for. */
internal class OwnedContinuation(val owner: Any?)

/** One segment of a semaphore's waiting queue, linked to the one before it. */
internal class SemaphoreSegment(val id: Long, val prev: SemaphoreSegment?, val pointers: Int)
