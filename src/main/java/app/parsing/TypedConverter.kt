package app.parsing

import format.FormatDescriptor

/**
 * A [Converter] that redeclares its [schema].
 */
interface TypedConverter<out T>: Converter<T> {
  /**
   * Stays abstract, so every implementation supplies its own format descriptor.
   */
  override val schema: FormatDescriptor
}
