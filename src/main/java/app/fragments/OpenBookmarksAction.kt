package app.fragments

import app.configurator2.ConfiguratorSettings.ConfiguratorPanel

/**
 * Opens the bookmarks panel; the boolean argument is ignored.
 */
class OpenBookmarksAction(private val host: CatalogControllerImpl) : (Boolean) -> Unit {
    /**
     * Throws if the controller is detached, because activity is asserted non-null.
     */
    override fun invoke(ignored: Boolean) {
        host.activity!!.setOptions(ConfiguratorPanel.BOOKMARKS)
    }
}
