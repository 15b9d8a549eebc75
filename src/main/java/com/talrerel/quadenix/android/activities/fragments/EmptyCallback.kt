/*
 * Shared do-nothing callback for places that need a zero-argument function.
 */
package com.talrerel.quadenix.android.activities.fragments

object EmptyCallback : () -> Unit {
    override fun invoke() {
        // ignored
    }
}
