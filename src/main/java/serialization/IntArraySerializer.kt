/*
 * Decodes an IntArray element by element: empty gives a zero-length array and toBuilder wraps
 * existing content. Each readElement decodes the int at index, grows the builder and stores the
 * value at position.
 */
package serialization

import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.internal.PrimitiveArraySerializer

/** `IntArraySerializer` delegates to the [IntSerializer] for its children. */
object IntArraySerializer : PrimitiveArraySerializer(IntSerializer) {
    override fun empty(): Any = IntArray(0)

    override fun toBuilder(content: Any): Any = IntArrayBuilder(content as IntArray)

    override fun readElement(decoder: CompositeDecoder, index: Int, builder: Any, checkIndex: Boolean) {
        val intBuilder = builder as IntArrayBuilder
        val value = decoder.decodeIntElement(descriptor, index)
        // Make room for one more element.
        intBuilder.ensureCapacity()
        // The value goes into the old position, which then advances by one.
        intBuilder.buffer[intBuilder.position++] = value
    }
}
