/*
 * Stateless singleton that ignores its call, usable wherever a no-op fits.
 */
package com.talrerel.quadenix.android.activities.fragments

object NoOpAction : () -> Unit {
    override fun invoke() {
        // ignored
    }
}
