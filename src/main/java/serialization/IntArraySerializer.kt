package serialization

import serialization.o0

/** `IntArraySerializer` delegates to the [IntSerializer] for its children. */
object IntArraySerializer : o0(IntSerializer) {
    override fun k(): Any = IntArray(0)

    /**
     * The builder starts from the existing content, not an empty buffer.
     */
    override fun h(content: Any): Any = IntArrayBuilder(content as IntArray)

    override fun f(decoder: rj.a_2, index: Int, builder: Any, checkIndex: Boolean) {
        val intBuilder = builder as IntArrayBuilder
        val value = decoder.d(b, index)
        // Make room for one more element.
        intBuilder.b()
        // Writes first, then advances, so position always equals the number of filled slots.
        intBuilder.buffer[intBuilder.position++] = value
    }
}
