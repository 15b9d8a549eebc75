package serialization

import serialization.p0_2

/** Serializer for `Int`: its descriptor is the primitive `kotlin.Int`, and values are read with the decoder's int read. */
object IntSerializer : pj.b_2 {
    /**
     * Primitive descriptor named `kotlin.Int`.
     */
    val descriptor: qj.e_2 = p0_2("kotlin.Int", qj.d_2.f)

    override fun b(): qj.e_2 = descriptor

    /**
     * The decoder's int read is returned boxed as Any.
     */
    override fun c(decoder: rj.b_2): Any = decoder.f()
}
