/*
 * Declares the two lookups a serializer module answers: a contextual serializer for a class, and a
 * polymorphic deserializer chosen by base class and subclass name.
 */
package serialization2

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlin.reflect.KClass

sealed class SerializersModuleBase {
    abstract fun <T : Any> getContextual(
        kClass: KClass<T>,
        typeArgumentsSerializers: List<KSerializer<*>> = emptyList()
    ): KSerializer<T>?

    abstract fun <T : Any> getPolymorphic(
        baseClass: KClass<in T>,
        className: String?
    ): DeserializationStrategy<out T>?
}
