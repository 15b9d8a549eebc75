package app.configurator

import collection.InnerArray
import java.util.HashMap

/**
 * What head and tail hold depends on kind: kind 3 keeps two InnerArray collections, kind 5 a
 * thread, and other kinds a HashMap in tail.
 */
class ResolutionContext {
    @JvmField
    val kind: Int
    @JvmField
    var head: Any? = null
    @JvmField
    var tail: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        // Kind 3 needs InnerArray in both head and tail because copyFrom casts both of them.
        if (kind != 3) {
            tail = HashMap<Any, Any>()
        } else {
            head = InnerArray<Any>()
            tail = InnerArray<Any>()
        }
    }

    // Remembers the thread that created this context.
    constructor(head: Any?) {
        kind = 5
        this.head = head
        tail = Thread.currentThread()
    }

    /**
     * Both branches clear head and tail, so the result is the same for every kind.
     */
    fun reset() {
        when (kind) {
            1 -> {
                tail = null
                head = null
            }
            else -> {
                tail = null
                head = null
            }
        }
    }

    /**
     * Only works when both contexts are kind 3. Each collection is cleared before the other's
     * entries are added, so contents are replaced, not merged.
     */
    fun copyFrom(other: ResolutionContext) {
        (tail as InnerArray<*>).clear()
        (tail as InnerArray<Any>).addAll(other.tail as InnerArray<Any>)
        (head as InnerArray<*>).clear()
        (head as InnerArray<Any>).addAll(other.head as InnerArray<Any>)
    }
}
