package serialization

import serialization.l0_2

/** Serializer for `Unit` that delegates to an object serializer. */
object UnitSerializer : pj.b_2 {
    val delegate = l0_2<Unit>()

    override fun b(): qj.e_2 = delegate.b()

    override fun c(decoder: rj.b_2): Any {
        // The delegate's result is discarded. Callers always get Unit.
        delegate.c(decoder)
        return Unit
    }
}
