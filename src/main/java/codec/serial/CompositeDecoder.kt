package codec.serial

import kotlinx.serialization.DeserializationStrategy as a_2
import kotlinx.serialization.descriptors.SerialDescriptor as e_2
import kotlinx.serialization.modules.SerializersModule as c_2

/**
 * Reads the elements of one structure. Every element read takes the structure's descriptor and the
 * element index within it.
 */
public interface CompositeDecoder {

    public val serializersModule: c_2

    /**
     * Returns the index of the next element to read in the descriptor's structure.
     */
    public fun decodeElementIndex(descriptor: e_2): Int

    // primitive types
    public fun decodeBooleanElement(descriptor: e_2, index: Int): Boolean
    public fun decodeByteElement(descriptor: e_2, index: Int): Byte
    public fun decodeShortElement(descriptor: e_2, index: Int): Short
    public fun decodeIntElement(descriptor: e_2, index: Int): Int
    public fun decodeLongElement(descriptor: e_2, index: Int): Long
    public fun decodeFloatElement(descriptor: e_2, index: Int): Float
    public fun decodeDoubleElement(descriptor: e_2, index: Int): Double
    public fun decodeCharElement(descriptor: e_2, index: Int): Char
    public fun decodeStringElement(descriptor: e_2, index: Int): String

    /**
     * previousValue defaults to null when a caller gives no earlier value for this element.
     */
    public fun <T> decodeSerializableElement(
        descriptor: e_2,
        index: Int,
        deserializer: a_2<T>,
        previousValue: T? = null
    ): T

    public fun endStructure(descriptor: e_2)

    public fun reset()
}
