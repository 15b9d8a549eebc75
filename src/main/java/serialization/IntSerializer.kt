package serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.internal.PrimitiveSerialDescriptor

/** Serializer for `Int`: its descriptor is the primitive `kotlin.Int`, and values are read with the decoder's int read. */
object IntSerializer : KSerializer {
    /**
     * Primitive descriptor named `kotlin.Int`.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlin.Int", PrimitiveKind.INT)

    /**
     * The decoder's int read is returned boxed as Any.
     */
    override fun deserialize(decoder: Decoder): Any = decoder.decodeInt()
}
