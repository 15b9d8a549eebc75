/*
 * Declares how the elements of one structure are read once Decoder.beginStructure has opened it.
 * Each element read names the structure by its SerialDescriptor and the element by index.
 * Primitive reads return the value directly, while nested values go through a
 * DeserializationStrategy, with serializersModule available for lookups.
 */
package codec.serial

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.modules.SerializersModule

public interface CompositeDecoder {

    public val serializersModule: SerializersModule

    public fun decodeElementIndex(descriptor: SerialDescriptor): Int

    // primitive types
    public fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean
    public fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte
    public fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short
    public fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int
    public fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long
    public fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float
    public fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double
    public fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char
    public fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String

    /**
     * previousValue defaults to null; callers may pass an earlier value for the same element.
     */
    public fun <T> decodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T? = null
    ): T

    public fun endStructure(descriptor: SerialDescriptor)

    public fun reset()
}
