/*
 * Appends ints after the given array's contents, starting at its length. ensureCapacity grows the
 * buffer to the larger of the request and twice its size; for example, size 10 and request 11 give
 * 20. build returns a copy trimmed to position.
 */
package serialization

import kotlinx.serialization.internal.PrimitiveArrayBuilder

/**
 * Growable buffer for building an [IntArray].
 */
class IntArrayBuilder(bufferWithData: IntArray) : PrimitiveArrayBuilder<IntArray>() {
    var buffer: IntArray = bufferWithData
    override var position: Int = bufferWithData.size

    init {
        ensureCapacity(10)
    }

    override fun build(): IntArray = buffer.copyOf(position)

    override fun ensureCapacity(requiredCapacity: Int) {
        if (buffer.size < requiredCapacity)
            buffer = buffer.copyOf(requiredCapacity.coerceAtLeast(buffer.size * 2))
    }
}
