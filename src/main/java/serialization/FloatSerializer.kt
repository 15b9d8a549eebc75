package serialization

import serialization.p0_2

/** Serializer for `Float`: its descriptor is the primitive `kotlin.Float`, and values are read with the decoder's float read. */
object FloatSerializer : pj.b_2 {
    /**
     * Primitive descriptor named `kotlin.Float`.
     */
    val descriptor: qj.e_2 = p0_2("kotlin.Float", qj.d_2.e_2)

    override fun b(): qj.e_2 = descriptor

    /**
     * The decoder's float read is returned boxed as Any.
     */
    override fun c(decoder: rj.b_2): Any = decoder.y()
}
