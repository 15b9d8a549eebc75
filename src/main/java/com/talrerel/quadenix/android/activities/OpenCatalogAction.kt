/*
 * On invoke, opens CatalogActivity with a CatalogItem from createForHome, built from the held
 * activity; the reorder-to-front flag brings an existing catalog instance forward rather than
 * duplicating it.
 */
package com.talrerel.quadenix.android.activities

import android.content.Intent
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem

internal class OpenCatalogAction(
    private val activity: BaseActivity,
) : () -> Unit {
    override fun invoke() {
        this.activity.startActivity(
            CatalogActivity.newIntent(this.activity, CatalogItem.createForHome(this.activity)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
        )
    }
}
