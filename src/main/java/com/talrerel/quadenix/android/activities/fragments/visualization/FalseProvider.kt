/*
 * A no-argument function that always returns false.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

class FalseProvider : Function0<Boolean> {
    override fun invoke(): Boolean = false
}
