/*
 * Opens CatalogActivity with the item from CatalogItem.createForSearch(), which takes no context
 * argument; the reorder-to-front flag reuses any catalog instance already in the task.
 */
package com.talrerel.quadenix.android.activities

import android.content.Intent
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem

internal class OpenCatalogWithDefaultAction(
    private val activity: BaseActivity,
) : () -> Unit {
    override fun invoke() {
        this.activity.startActivity(
            CatalogActivity.newIntent(this.activity, CatalogItem.createForSearch()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
        )
    }
}
