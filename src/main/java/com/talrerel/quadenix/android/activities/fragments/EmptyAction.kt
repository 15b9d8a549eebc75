/*
 * Zero-argument callback that does nothing, for callers requiring a function.
 */
package com.talrerel.quadenix.android.activities.fragments

object EmptyAction : () -> Unit {
    override fun invoke() {
        // ignored
    }
}
