package serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.internal.PrimitiveSerialDescriptor

/** Serializer for `Float`: its descriptor is the primitive `kotlin.Float`, and values are read with the decoder's float read. */
object FloatSerializer : KSerializer {
    /**
     * Primitive descriptor named `kotlin.Float`.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlin.Float", PrimitiveKind.FLOAT)

    /**
     * The decoder's float read is returned boxed as Any.
     */
    override fun deserialize(decoder: Decoder): Any = decoder.decodeFloat()
}
