/*
 * Shares one SerializersModuleImpl as defaultModule, a static field for Java callers.
 */
@file:JvmName("SerializersModuleKt")

package serialization2

@JvmField
val defaultModule = SerializersModuleImpl()
