/*
 * Widens the byte with sign extension before shifting, so -1 shl 4 gives -16.
 */
package app.deeplink

object ByteShift {
    @JvmStatic
    fun shiftLeft(value: Byte, bits: Int): Int {
        val widened = value.toInt()
        return widened shl bits
    }
}
