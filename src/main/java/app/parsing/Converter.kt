package app.parsing

import kotlinx.serialization.encoding.Decoder as ValueDecoder
import kotlinx.serialization.descriptors.SerialDescriptor as FormatDescriptor

/**
 * Converts the data read by a [ValueDecoder] into a data structure.
 */
interface Converter<out T> {
  /** The [FormatDescriptor] explaining all values that can be parsed by this [Converter]. */
  val schema: FormatDescriptor

  /**
   * Creates an instance based on the data from [decoder].
   */
  fun convert(decoder: ValueDecoder): T
}
