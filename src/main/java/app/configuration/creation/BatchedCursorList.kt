package app.configuration.creation

import app.data.row.Row
import io.reactivex.rxjava3.core.FlowableEmitter as ObservableEmitter

/**
 * Builds a List of [T] from a [Row]. Fills a batch list with data from the Row, then, when the batch is full
 * notifies [batchCallback] with this batch filled.
 *
 * Then filters the batch with [filter] (if present) and notifies [observer] (while it is not disposed) with the
 * kept items. Without [observer], the whole batch is added to the returned list instead.
 */
class BatchedCursorList<T : Any>
private constructor(private val batchSize: Int) {
    @JvmField
    var cursor: Row? = null
    @JvmField
    var extractor: ((Row) -> T?)? = null
    @JvmField
    var fallbackExtractor: ((Row) -> T)? = null
    @JvmField
    var observer: ObservableEmitter<in T>? = null
    @JvmField
    var batchCallback: ((List<T>) -> Unit)? = null
    @JvmField
    var filter: ((T) -> Boolean)? = null

    /**
     * Single use: the cursor, extractor, observer and batch callback are cleared at the end, so a
     * second call fails on cursor!!. The filter and fallbackExtractor are kept. Before the call,
     * setCursor and either setExtractor or fallbackExtractor must be set, or the !! throws.
     */
    fun collect(): MutableList<T> {
        val returnList: MutableList<T> = ArrayList()
        val batch: MutableList<T> = ArrayList()
        while ((observer?.isCancelled != true) && cursor!!.moveToNext()) { // flush if the batch is full
            // The flush happens before the next element is added. With batchSize 3 and 7 rows,
            // flushes carry 3, 3, then 1 from the final flush. With zero rows the callback still
            // gets one empty list.
            if (batch.size >= batchSize) {
                flushBatch(batch, returnList)
            }
            val batchedElement = if (extractor != null) extractor!!(cursor!!) else fallbackExtractor!!(cursor!!)
            // A null extraction is skipped, so a flushed batch can hold fewer rows than were read.
            batchedElement?.let { batch.add(it) }
        }
        flushBatch(batch, returnList)
        // Releases the cursor, the lambdas and the emitter so this instance stops holding them
        // once the list is returned.
        batchCallback = null
        cursor = null
        extractor = null
        observer = null
        return returnList
    }

    /** Notifies [batchCallback] with the [batch], then emits its elements (or adds them to [returnList]) and clears it.  */
    fun flushBatch(
        batch: MutableList<T>,
        returnList: MutableList<T>,
    ) {
        // The callback sees the whole unfiltered batch, and that same list is cleared below, so a
        // callback must copy it to keep it. The filter applies only to observer emissions and is
        // ignored without an observer.
        batchCallback?.invoke(batch)
        if (observer != null) {
            for (batchElement in batch) {
                // Checked per element so a dispose during emission stops the rest of this batch.
                if (observer!!.isCancelled) {
                    break
                }
                if (filter == null || filter!!(batchElement)) {
                    observer!!.onNext(batchElement)
                }
            }
        } else {
            returnList.addAll(batch)
        }
        batch.clear()
    }

    fun setCursor(result: Row): BatchedCursorList<T> {
        this.cursor = result
        return this
    }

    fun setExtractor(extractor: (Row) -> T?): BatchedCursorList<T> {
        this.extractor = extractor
        return this
    }

    companion object {
        fun <T : Any> create(batchSize: Int): BatchedCursorList<T> {
            return BatchedCursorList(batchSize)
        }
    }
}
