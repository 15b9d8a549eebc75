package hg

import og.y_2

internal abstract class h_2(override val arity: Int, completion: fg.d_2<Any?>?) :
        g(completion), og.f<Any?> {
    constructor(arity: Int) : this(arity, null)

    /**
     * Without a completion, y_2.a.g renders it; otherwise the superclass does.
     */
    override fun toString(): String =
            if (completion == null)
                y_2.a.g(this) // this is lambda
            else
                super.toString() // this is continuation
}
