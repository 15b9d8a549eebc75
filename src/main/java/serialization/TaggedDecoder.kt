package serialization

import util.AppUtils

/**
 * Decoder that reads primitive values by tag: element reads take the tag for a descriptor and index,
 * plain reads pop the most recently pushed tag.
 */
abstract class TaggedDecoder<Tag> : rj.b_2, rj.a_2 {
    val tags = ArrayList<Tag>()
    /**
     * True once a plain read inside w has popped the tag that w pushed, so w does not pop it a
     * second time.
     */
    var tagRemoved = false

    /**
     * Removes the newest tag. On an empty list, removeAt(-1) throws, so plain reads need a tag
     * pushed first.
     */
    fun popTag(): Tag =
        tags.removeAt(tags.lastIndex).also { tagRemoved = true }

    final override fun a(): Boolean =
        decodeBooleanTag(popTag())

    final override fun v(): Byte =
        decodeByteTag(popTag())

    final override fun b(): Char =
        decodeCharTag(popTag())

    final override fun B(): Double =
        decodeDoubleTag(popTag())

    final override fun f(): Int =
        decodeIntTag(popTag())

    final override fun y(): Float =
        decodeFloatTag(popTag())

    final override fun l(): Long =
        decodeLongTag(popTag())

    final override fun x(): Short =
        decodeShortTag(popTag())

    final override fun j(): String =
        decodeStringTag(popTag())

    final override fun <T> w(
        descriptor: qj.e_2,
        index: Int,
        deserializer: pj.a_2<T>,
        previousValue: T?
    ): T {
        // The tag is pushed before the nested decode so a plain read inside it pops this tag. If
        // nothing popped it, it is removed here, which keeps the list balanced.
        val tag = getTag(descriptor, index)
        val block = { AppUtils.decodePolymorphic(this as uj.b_2, deserializer) }
        tags.add(tag)
        val value = block()
        if (!tagRemoved) popTag()
        // Reset so the next element starts with no pop recorded.
        tagRemoved = false
        return value
    }

    final override fun i() {
    }

    final override fun q() {
    }

    /**
     * Element reads pass the tag straight through and never touch the tag list.
     */
    final override fun k(descriptor: qj.e_2, index: Int): Boolean =
        decodeBooleanTag(getTag(descriptor, index))

    final override fun z(descriptor: qj.e_2, index: Int): Byte =
        decodeByteTag(getTag(descriptor, index))

    final override fun o(descriptor: qj.e_2, index: Int): Char =
        decodeCharTag(getTag(descriptor, index))

    final override fun s(descriptor: qj.e_2, index: Int): Short =
        decodeShortTag(getTag(descriptor, index))

    final override fun d(descriptor: qj.e_2, index: Int): Int =
        decodeIntTag(getTag(descriptor, index))

    final override fun h(descriptor: qj.e_2, index: Int): Long =
        decodeLongTag(getTag(descriptor, index))

    final override fun p(descriptor: qj.e_2, index: Int): Float =
        decodeFloatTag(getTag(descriptor, index))

    final override fun r(descriptor: qj.e_2, index: Int): Double =
        decodeDoubleTag(getTag(descriptor, index))

    final override fun t(descriptor: qj.e_2, index: Int): String =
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

    abstract fun getTag(descriptor: qj.e_2, index: Int): Tag
}
