/*
 * Shared ktor byte buffer pools, one of small buffers and one of large buffers.
 */
package app.timeout

object BufferPools {
    val defaultPool = io.ktor.utils.io.pool.ByteBufferPool(4096, 4096)
    val largePool = io.ktor.utils.io.pool.ByteBufferPool(2048, 65535)
}
