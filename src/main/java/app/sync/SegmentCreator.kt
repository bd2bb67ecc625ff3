/*
 * Builds a SemaphoreSegment for an id and its previous segment, passing 0 as the third argument.
 */
package app.sync

internal object SegmentCreator : (Long, SemaphoreSegment?) -> SemaphoreSegment {
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment =
        SemaphoreSegment(id, prev, 0)
}
