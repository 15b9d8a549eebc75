package app.database

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

abstract class LockingDatabase : CacheHost {

    /**
     * Must be set before runLocked is called, since every use dereferences it with !!.
     */
    var database: DatabaseOperations? = null
        set(value) {
            field = value
            if (value != null) {
                runPending()
            }
        }
    private val lock = ReentrantLock()
    private var depth = 0

    /**
     * Reentrant per thread: only the outermost call begins, commits and ends; nested calls join
     * its transaction. If a nested block throws and an outer block catches it, depth stays raised
     * and the outer call skips commit.
     */
    final override fun runLocked(block: () -> Unit) {
        lock.withLock {
            try {
                //if we hold the lock only once, we should open transaction
                if (lock.holdCount == 1) {
                    database!!.begin()
                    depth = 1
                } else {
                    //we requested operation with nested transaction
                    depth += 1
                }

                block()

                if (lock.holdCount == 1) {
                    //commit if we weren't in nested transaction
                    if (depth == 1) {
                        database!!.commit()
                    }
                } else {
                    //we finished nested transaction
                    depth -= 1
                }
            } finally {
                //we finished transaction, close it
                if (lock.holdCount == 1) {
                    // Runs even when block threw, in which case commit was skipped.
                    database!!.end()
                }
            }
        }
    }

    /** Work asked for before the database was opened, run in order once it is. */
    private val pending = ArrayList<() -> Unit>()

    /** Runs [block] in a transaction now when the database is open, else as soon as it opens. */
    fun runWhenLoaded(block: () -> Unit) {
        synchronized(pending) {
            if (database == null) {
                pending.add(block)
                return
            }
        }
        runLocked(block)
    }

    fun schedule(block: () -> Unit) = runWhenLoaded(block)

    private fun runPending() {
        val blocks = synchronized(pending) { pending.toList().also { pending.clear() } }
        blocks.forEach { runLocked(it) }
    }
}
