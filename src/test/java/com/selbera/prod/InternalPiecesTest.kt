/*
 * Robolectric tests that drive inner helpers directly: the measurement facade and session against
 * a shadowed MeasurementManager, the cache update and snapshot jobs publishing through CacheOwner,
 * and lock release through SegmentCancelHandler along with segment linking.
 */
package com.selbera.prod

import android.adservices.measurement.MeasurementManager
import android.net.Uri
import app.measurement.MeasurementFacade
import app.measurement2.DeletionRequest
import app.measurement2.MeasurementClient
import app.storage.CacheKey
import app.storage.CacheOwner
import app.storage.CacheSnapshotJob
import app.storage.CacheState
import app.storage.CacheUpdateJob
import app.sync.MutexLock
import app.sync.OwnedContinuation
import app.sync.SegmentCancelHandler
import app.sync.SegmentCreator
import app.sync.SegmentCreatorAlt
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import stubs.ShadowMeasurementManager
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class InternalPiecesTest {
    @Test
    fun measurementFacadeAnswersStatusRegistersAndDeletes() {
        val manager = MeasurementManager.get(app)
        val client = object : MeasurementClient(manager) {}
        val facade = MeasurementFacade(client)
        // deleteAll's future must complete within five seconds with the enabled-state constant.
        assertEquals(MeasurementManager.MEASUREMENT_API_STATE_ENABLED, facade.deleteAll().get(5, TimeUnit.SECONDS))
        facade.registerSource(Uri.parse("https://ads.example/source"), null).get(5, TimeUnit.SECONDS)
        facade.registerTrigger(Uri.parse("https://ads.example/trigger")).get(5, TimeUnit.SECONDS)
        // The extracted shadow records what reached the manager: one source and one trigger.
        val service = Shadow.extract<ShadowMeasurementManager>(manager)
        assertEquals(listOf(Uri.parse("https://ads.example/source")), service.sources)
        assertEquals(listOf(Uri.parse("https://ads.example/trigger")), service.triggers)
        // withSession must delete once and clear the sources the shadow recorded.
        runBlocking { client.withSession(DeletionRequest()) }
        assertEquals(1, service.deletions)
        assertTrue(service.sources.isEmpty())
    }

    @Test
    fun cacheJobsPutRemoveRefuseFrozenStateAndCopySnapshots() = runBlocking {
        val owner = CacheOwner()
        val key = CacheKey("a")
        val state = CacheState(linkedMapOf(CacheKey("b") to 2), false)
        // A non-null value puts the key: {b=2} becomes {b=2, a=1} in the owner's published state.
        CacheUpdateJob(1, key, owner).run(state)
        assertEquals(mapOf(CacheKey("b") to 2, key to 1), owner.store.data.first().asMap())
        // A null value removes it, back to {b=2}.
        CacheUpdateJob(null, key, owner).run(state)
        assertEquals(mapOf(CacheKey("b") to 2), owner.store.data.first().asMap())
        with(CacheSnapshotJob(owner)) { run() }
        val snapshot = owner.store.data.first()
        // The snapshot is a different state, and the later put on the original leaves its map at
        // {b=2}, so it holds a copy.
        assertNotSame(state, snapshot)
        state.put(key, 3)
        assertEquals(mapOf(CacheKey("b") to 2), snapshot.asMap())
        // A remove and a put through the snapshot must both fail.
        assertTrue(runCatching { CacheUpdateJob(null, key, owner).run(snapshot) }.isFailure)
        assertTrue(runCatching { CacheUpdateJob(4, key, owner).run(snapshot) }.isFailure)
    }

    @Test
    fun segmentCancelReleasesTheLockWithAndWithoutClearingTheOwnerAndSegmentsLink() {
        val lock = MutexLock()
        assertTrue(lock.tryLock("first"))
        // With one permit, a second owner is refused while the first holds it.
        assertFalse(lock.tryLock("second"))
        // Cancel kind 0 frees the lock so second can take it.
        SegmentCancelHandler(lock, OwnedContinuation("first"), 0)(RuntimeException())
        assertFalse(lock.isLocked)
        assertTrue(lock.tryLock("second"))
        // Kind 1 frees it too, leaving no owner.
        SegmentCancelHandler(lock, OwnedContinuation("second"), 1)(RuntimeException())
        assertFalse(lock.isLocked)
        assertNull(lock.owner)
        // The lock is already free here, so this cancel must throw.
        assertTrue(runCatching { SegmentCancelHandler(lock, OwnedContinuation(null), 0)(RuntimeException()) }.isFailure)
        val first = SegmentCreator(0, null)
        val second = SegmentCreatorAlt(1, first)
        // The second segment links back to the first, and each keeps its given id.
        assertSame(first, second.prev)
        assertEquals(listOf(0L, 1L), listOf(first.id, second.id))
    }
}
