/*
 * Passes a prepared list of catalog access items to the owner's adapter through postItems.
 */
package app.splashscreen

import app.gallery.CatalogAccessAdapter

class SetCatalogAccessesCoroutine(
    private val owner: SplashscreenCatalogAccess,
    private val catalogAccesses: List<CatalogAccessAdapter.CatalogAccessItem>,
) {
    fun run() = owner.adapter.postItems(catalogAccesses)
}
