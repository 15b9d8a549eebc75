package hg

import og.y_2

/**
 * Same as h_2, but built on c_2, so it keeps its own context.
 */
internal abstract class i_2(override val arity: Int, completion: fg.d_2<Any?>?) :
        c_2(completion), og.f<Any?> {
    constructor(arity: Int) : this(arity, null)

    override fun toString(): String =
        if (completion == null)
            y_2.a.g(this) // this is lambda
        else
            super.toString() // this is continuation
}
