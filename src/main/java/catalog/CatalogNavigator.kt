/*
 * Exposes a catalog screen's title setter and its loading, empty and ready status checks.
 */
package catalog

import app.search.ui.BaseView

interface CatalogNavigator : BaseView {
    fun setTitle(title: String?)

    fun isLoading(): Boolean

    fun isEmpty(): Boolean

    fun isReady(): Boolean
}
