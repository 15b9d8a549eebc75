/*
 * Builds the navigation drawer's rows from MenuItem2 entries on top of SectionedAdapter. Each
 * DrawerItem uses the item_drawer_list layout, creates a DrawerViewHolder, and on bind fills a
 * title and an optional count tag. A click on a row is passed as its MenuItem2 to every
 * WidgetListener in listeners.
 */
package app.drawer

import android.app.Activity
import android.util.TypedValue
import android.view.View
import ui.adapter.ChooserItemData as BaseViewHolder
import app.adapter.SectionedAdapter
import app.data.row.DataLayerRegistry
import app.deeplink.getFlavorString
import app.list.BaseListItem
import app.list.ListItem
import app.menu.MenuItem2
import analytics.PreferencesStore
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import listeners.WidgetListener
import ui.adapter.ChooserItemData
import ui.adapter.ExpandableAdapter
import java.lang.ref.WeakReference
import java.util.HashSet

class DrawerAdapter(context: Activity) : SectionedAdapter<ListItem<*, *>>() {

    class DrawerViewHolder(itemView: View, adapter: ExpandableAdapter<*>, isEmpty: Boolean) : BaseViewHolder(itemView, adapter) {
        /**
         * Empty holders skip both lookups, which leaves both views null, so the ?.apply blocks in
         * bind do nothing for them.
         */
        internal val titleView: TalrerelTextView? = if (!isEmpty) {itemView.findViewById(R.id.item_drawer_title)} else {null}
        internal val tagView: TalrerelTextView? = if (!isEmpty) {itemView.findViewById(R.id.item_drawer_tag)} else {null}
    }

    internal inner class DrawerItem : BaseListItem<MenuItem2, ChooserItemData> {
        constructor(item: MenuItem2) : super(item)
        constructor(resId: Int) : super(false, resId)

        override fun getLayoutResInternal(): Int = R.layout.item_drawer_list
        override fun createEmptyViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): ChooserItemData = DrawerViewHolder(itemView, adapter, true)
        override fun createViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): ChooserItemData = DrawerViewHolder(itemView, adapter, false)
        override fun bindViewHolderInternal(adapter: ExpandableAdapter<*>, holder: ChooserItemData, position: Int, payloads: List<*>) {
            holder as DrawerViewHolder
            // Bind needs content to be a non-null MenuItem2; otherwise the !! or the cast throws.
            val item = content!! as MenuItem2

            holder.titleView?.apply {
                setDrawablesWithIntrinsicBounds(item.iconRes, 0, 0)
                text = context.getFlavorString(item.labelRes)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_medium))
            }

            holder.tagView?.apply {
                // The tag can only show for WEB_LINK items, and only when the boolean resource
                // turns it on. For example, a stored decline count of 3 on such an item shows "3",
                // while a count of 0 or any other item type hides the tag with GONE.
                val declineCount = if (showDeclineCount && item.type == MenuItem2.ItemType.WEB_LINK) {
                    DataLayerRegistry.preferencesData.getInt(PreferencesStore.PreferenceKey.STORE_FEEDBACK_DECLINE_COUNT)
                }
                else {
                    0
                }
                if (declineCount > 0) {
                    text = declineCount.toString()
                    visibility = View.VISIBLE
                }
                else {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Read once from resources when the adapter is built, then checked on every bind of a tag
     * view.
     */
    private val showDeclineCount = context.resources.getBoolean(R.bool.store_feedback_decline_count_in_drawer_website)
    /**
     * Because this is a set, adding the same listener twice still notifies it once, and the order
     * of notification is not defined.
     */
    internal val listeners = HashSet<WidgetListener>()


    init {
        // Held weakly so that the adapter does not keep the Activity alive.
        activityRef = WeakReference(context)
    }


    override fun onListItemClick(listItem: ListItem<*, *>, position: Int): Boolean {
        listItem as DrawerItem
        listeners.forEach { it.onWidgetEvent(listItem.content!! as MenuItem2) }
        return false
    }
}
