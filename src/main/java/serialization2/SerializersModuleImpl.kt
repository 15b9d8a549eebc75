/*
 * Answers serializer lookups from read-only maps keyed by class. Contextual lookups ask the
 * provider registered for the exact class. Polymorphic lookups first try the serializer registered
 * under the given name for the base class. If none matches, they fall back to the default provider
 * for that base class, which receives the same name. A class with nothing registered yields null.
 */
package serialization2

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlin.reflect.KClass

class SerializersModuleImpl : SerializersModuleBase() {

    @JvmField
    val providers: Map<KClass<*>, ClassSerializerProvider> = emptyMap()

    @JvmField
    val polymorphicSerializers: Map<KClass<*>, Map<KClass<*>, KSerializer<*>>> = emptyMap()

    @JvmField
    val polymorphicDefaults: Map<KClass<*>, Function1<*, Any>> = emptyMap()

    @JvmField
    val polymorphicSerializersByName: Map<KClass<*>, Map<String, KSerializer<*>>> = emptyMap()

    @JvmField
    val polymorphicDefaultProviders: Map<KClass<*>, (String?) -> DeserializationStrategy<*>?> = emptyMap()

    override fun <T : Any> getContextual(
        kClass: KClass<T>,
        typeArgumentsSerializers: List<KSerializer<*>>
    ): KSerializer<T>? {
        val classSerializerProvider = providers[kClass]
        val serializer = classSerializerProvider?.getSerializer()
        // The as? cast checks only that the result is a KSerializer, because the type argument is
        // erased. typeArgumentsSerializers does not take part in the lookup.
        @Suppress("UNCHECKED_CAST")
        return serializer as? KSerializer<T>
    }

    override fun <T : Any> getPolymorphic(
        baseClass: KClass<in T>,
        className: String?
    ): DeserializationStrategy<out T>? {
        // A base class with no map, or a name with no entry, leaves registered null, and control
        // passes to the fallback.
        val map = polymorphicSerializersByName[baseClass]
        @Suppress("UNCHECKED_CAST")
        val registered = map?.get(className) as? KSerializer<out T>
        if (registered != null) {
            return registered
        }
        // Falls back to the default provider registered for the base class
        @Suppress("UNCHECKED_CAST")
        val defaultProvider = polymorphicDefaultProviders[baseClass] as? (String?) -> DeserializationStrategy<out T>?
        return defaultProvider?.invoke(className)
    }
}
