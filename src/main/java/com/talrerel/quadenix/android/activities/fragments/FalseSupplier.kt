/*
 * Constant fallback that yields false, used by WebViewCart's back handling.
 */
package com.talrerel.quadenix.android.activities.fragments

internal object FalseSupplier : () -> Boolean {
    override fun invoke(): Boolean {
        return false
    }
}
