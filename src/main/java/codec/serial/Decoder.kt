/*
 * Declares reads of primitive values that take no descriptor or index. beginStructure switches to
 * a CompositeDecoder for structured data, and readNotNullMark and skipValue round out the reads.
 */
package codec.serial

import kotlinx.serialization.descriptors.SerialDescriptor

public interface Decoder {

    // primitive types
    public fun readBoolean(): Boolean
    public fun readByte(): Byte
    public fun readShort(): Short
    public fun readInt(): Int
    public fun readLong(): Long
    public fun readFloat(): Float
    public fun readDouble(): Double
    public fun readChar(): Char
    public fun readString(): String

    // composite
    public fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder

    // null marks
    public fun readNotNullMark(): Boolean

    public fun skipValue(): Unit
}
