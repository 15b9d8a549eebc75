/*
 * Supplies a serializer on demand for contextual lookups by class.
 */
package serialization2

import kotlinx.serialization.KSerializer

abstract class ClassSerializerProvider {
    abstract fun getSerializer(): KSerializer<*>
}
