/*
 * When invoked, hands the held activity to showLegacyDrawer and does nothing else.
 */
package com.talrerel.quadenix.android.activities

import navigation.showLegacyDrawer

internal class DrawerLegacyAction(
    private val activity: BaseActivity,
) : () -> Unit {
    override fun invoke() {
        showLegacyDrawer(this.activity)
    }
}
