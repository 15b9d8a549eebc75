package app.parsing

import kotlinx.serialization.descriptors.SerialDescriptor as FormatDescriptor

/**
 * A [Converter] that redeclares its [schema].
 */
interface TypedConverter<out T>: Converter<T> {
  /**
   * Stays abstract, so every implementation supplies its own format descriptor.
   */
  override val schema: FormatDescriptor
}
