/*
 * Adapts a Kotlin function to java.util.function.Predicate by delegating test to it.
 */
package app.generator

import java.util.function.Predicate

class PredicateWrapper(private val function: (Any?) -> Boolean) : Predicate<Any?> {
    override fun test(t: Any?): Boolean = function.invoke(t)
}
