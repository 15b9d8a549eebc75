package app.configurator

import java.util.HashMap

/**
 * What head and tail hold depends on kind: kind 3 keeps two db.a_2 collections, kind 4 an oh.f
 * provider, kind 5 a thread, and other kinds a HashMap in tail.
 */
class ResolutionContext {
    @JvmField
    val kind: Int
    @JvmField
    var head: Any? = null
    @JvmField
    var tail: Any? = null

    constructor(kind: Int, apiMapping: af.b_2?) {
        this.kind = kind
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 3 needs db.a_2 in both head and tail because copyFrom casts both of them.
        if (kind != 3) {
            tail = HashMap<Any, Any>()
        } else {
            head = db.a_2<Any>()
            tail = db.a_2<Any>()
        }
    }

    // Remembers the thread that created this context.
    constructor(head: Any?) {
        kind = 5
        this.head = head
        tail = Thread.currentThread()
    }

    constructor(head: oh.f) {
        kind = 4
        this.head = head
        tail = mh.g.a
    }

    fun appendSinglyLinked(node: fa.a_2) {
        if (head == null) {
            head = node
        } else {
            (tail as fa.a_2).f = node
        }
        // Clearing the link stops a reused node from carrying its old successors into this list.
        node.f = null
        tail = node
    }

    fun appendDoublyLinked(node: fa.d_2) {
        if (head == null) {
            head = node
        } else {
            (tail as fa.d_2).d = node
        }
        // Tail is read before it is replaced, so the back link points at the previous last node,
        // or is null when the list was empty.
        node.c = tail as fa.d_2?
        node.d = null
        tail = node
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
     * A nested class is found by resolving its outer class first and looking its name up in that
     * class's scope. Any failed step returns null.
     */
    fun resolveClass(sourceClass: sh.g): dh.e_2? {
        val fqName = sourceClass.d()
        if (fqName != null) {
            sourceClass.F()
            if (sh.b0_2.SOURCE == null) {
                tail as mh.g.a
                return null
            }
        }
        val outerClass = sourceClass.h()
        if (outerClass != null) {
            val outerDescriptor = resolveClass(outerClass)
            val innerScope = outerDescriptor?.z0()
            val classifier = innerScope?.e(sourceClass.name, kh.d_2.FROM_JAVA_LOADER)
            return (classifier as? dh.e_2)
        }
        if (fqName == null) {
            return null
        }
        val provider = head as oh.f
        val parentName = fqName.e()
        val fragment = listOfNotNull(provider.e(parentName)).firstOrNull()
        if (fragment != null) {
            val packageScope = fragment.z.d
            return packageScope.A(sourceClass.name, sourceClass)
        }
        return null
    }

    /**
     * Only works when both contexts are kind 3. Each collection is cleared before the other's
     * entries are added, so contents are replaced, not merged.
     */
    fun copyFrom(other: ResolutionContext) {
        (tail as db.a_2<*>).clear()
        (tail as db.a_2<Any>).e(other.tail as db.a_2<Any>)
        (head as db.a_2<*>).clear()
        (head as db.a_2<Any>).e(other.head as db.a_2<Any>)
    }
}
