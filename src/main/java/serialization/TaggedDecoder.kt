/*
 * Keeps a stack of tags so a nested value can be decoded with plain reads. Element reads compute
 * the tag for a descriptor and index and use it at once without touching the stack.
 * decodeSerializableElement pushes that tag, runs the nested deserializer through
 * AppUtils.decodePolymorphic, and pops the tag afterwards unless a plain read already did. Plain
 * reads such as decodeInt pop the top tag and pass it to the matching abstract read. Subclasses
 * supply getTag and the nine typed tag reads.
 */
package serialization

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import util.AppUtils

/**
 * Decoder that reads primitive values by tag: element reads take the tag for a descriptor and index,
 * plain reads pop the most recently pushed tag.
 */
abstract class TaggedDecoder<Tag> : Decoder, CompositeDecoder {
    /**
     * The last element is the top of the stack; popping when it is empty throws
     * IndexOutOfBoundsException.
     */
    val tags = ArrayList<Tag>()
    /**
     * True once a plain read inside decodeSerializableElement has popped the tag that it pushed, so it does not pop it a
     * second time.
     */
    var tagRemoved = false

    /**
     * Sets tagRemoved on every pop, including the one decodeSerializableElement makes itself.
     */
    fun popTag(): Tag =
        tags.removeAt(tags.lastIndex).also { tagRemoved = true }

    final override fun decodeBoolean(): Boolean =
        decodeBooleanTag(popTag())

    final override fun decodeByte(): Byte =
        decodeByteTag(popTag())

    final override fun decodeChar(): Char =
        decodeCharTag(popTag())

    final override fun decodeDouble(): Double =
        decodeDoubleTag(popTag())

    final override fun decodeInt(): Int =
        decodeIntTag(popTag())

    final override fun decodeFloat(): Float =
        decodeFloatTag(popTag())

    final override fun decodeLong(): Long =
        decodeLongTag(popTag())

    final override fun decodeShort(): Short =
        decodeShortTag(popTag())

    final override fun decodeString(): String =
        decodeStringTag(popTag())

    final override fun <T> decodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T?
    ): T {
        val tag = getTag(descriptor, index)
        // The lambda is created first but only run after the push, so the nested decode finds this
        // tag on top of the stack.
        val block = { AppUtils.decodePolymorphic(this as uj.b_2, deserializer) }
        tags.add(tag)
        val value = block()
        // Example: a nested Int read through decodeInt pops the tag and sets tagRemoved, so
        // nothing is popped here. A nested value that never makes a plain read leaves its tag,
        // which is removed here.
        if (!tagRemoved) popTag()
        // Reset because the flag is still set at this point, either by the nested read or by the
        // pop just above. Left set, it would skip the pop for a later element.
        tagRemoved = false
        return value
    }

    final override fun i() {
    }

    final override fun q() {
    }

    /**
     * Element reads never push or pop, so they leave both tags and tagRemoved unchanged.
     */
    final override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean =
        decodeBooleanTag(getTag(descriptor, index))

    final override fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte =
        decodeByteTag(getTag(descriptor, index))

    final override fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char =
        decodeCharTag(getTag(descriptor, index))

    final override fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short =
        decodeShortTag(getTag(descriptor, index))

    final override fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int =
        decodeIntTag(getTag(descriptor, index))

    final override fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long =
        decodeLongTag(getTag(descriptor, index))

    final override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float =
        decodeFloatTag(getTag(descriptor, index))

    final override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double =
        decodeDoubleTag(getTag(descriptor, index))

    final override fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String =
        decodeStringTag(getTag(descriptor, index))

    abstract fun decodeBooleanTag(tag: Tag): Boolean
    abstract fun decodeByteTag(tag: Tag): Byte
    abstract fun decodeCharTag(tag: Tag): Char
    abstract fun decodeDoubleTag(tag: Tag): Double
    abstract fun decodeFloatTag(tag: Tag): Float
    abstract fun decodeIntTag(tag: Tag): Int
    abstract fun decodeLongTag(tag: Tag): Long
    abstract fun decodeStringTag(tag: Tag): String
    abstract fun decodeShortTag(tag: Tag): Short

    abstract fun getTag(descriptor: SerialDescriptor, index: Int): Tag
}
