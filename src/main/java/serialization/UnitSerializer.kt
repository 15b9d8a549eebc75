/*
 * Reading Unit hands the decoder to delegate and returns Unit whatever that produced; descriptor
 * is asked of delegate on every access rather than stored.
 */
package serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import serialization.l0_2

/** Serializer for `Unit` that delegates to an object serializer. */
object UnitSerializer : KSerializer {
    val delegate = l0_2<Unit>()

    override val descriptor: SerialDescriptor get() = delegate.b()

    override fun deserialize(decoder: Decoder): Any {
        delegate.c(decoder)
        return Unit
    }
}
