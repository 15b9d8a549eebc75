package app.network.content

import be.a_2

/**
 * One shared instance. a() always returns 0L.
 */
object EmptyBodyContent : a_2.b_2() {

    override fun a(): Long {
        return 0L
    }

    override fun toString(): String {
        return "EmptyContent"
    }
}
