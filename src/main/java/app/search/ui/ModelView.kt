/*
 * A BaseView exposing SettingItem entries, a FULL_MODE or LIVE_MODE ViewMode, reset and refresh,
 * and one nullable ModelListener for item updates.
 */
package app.search.ui

import app.cache.listener.SettingItem

interface ModelView : BaseView {
    fun getItems(): List<SettingItem>
    fun setListener(listener: ModelListener?)

    enum class ViewMode {
        FULL_MODE,
        LIVE_MODE
    }

    fun getMode(): ViewMode
    fun reset()
    fun refresh()

    interface ModelListener {
        fun updateItem(item: SettingItem)
        fun notifyItemsChanged()
    }
}
