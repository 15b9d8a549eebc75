package serialization

import serialization.m0_2

/**
 * Growable buffer for building an [IntArray].
 */
class IntArrayBuilder(bufferWithData: IntArray) : m0_2<IntArray>() {
    var buffer: IntArray = bufferWithData
    /**
     * The write position starts after the given data, so existing elements are kept.
     */
    var position: Int = bufferWithData.size

    init {
        b(10)
    }

    /**
     * The result is trimmed to the filled part only.
     */
    override fun a(): IntArray = buffer.copyOf(position)

    override fun b(requiredCapacity: Int) {
        if (buffer.size < requiredCapacity)
            // Grows to at least double the size. For example, size 10 with 11 required becomes 20.
            buffer = buffer.copyOf(requiredCapacity.coerceAtLeast(buffer.size * 2))
    }

    override fun d(): Int = position
}
