package app.timeout

object BufferPools {
    /**
     * Both pools are created once, on first access to this object.
     */
    val defaultPool = we.d_2(4096, 4096)
    val largePool = we.d_2(2048, 65535)
}
