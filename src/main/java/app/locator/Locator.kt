/*
 * On the first read of store, this fetches the current catalog once and caches its repository for
 * every later read.
 */
package app.locator

import app.configurator2.AppController

object Locator {

    private val providerLazy: Lazy<Provider2> = lazy {
        AppController.appImplementation.getCurrentCatalog()
    }

    private val storeLazy: Lazy<Repository> = lazy {
        providerLazy.value.repository
    }

    val store get() = storeLazy.value

}
