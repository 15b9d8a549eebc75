/*
 * Calls the closure it is given, so any consumer of closures can take this object as its handler.
 */
package app.fragments

import kotlin.jvm.internal.Lambda

object RunAction : (() -> Unit) -> Unit, Lambda<Unit>(1) {
    override fun invoke(closure: () -> Unit) {
        closure()
    }
}
