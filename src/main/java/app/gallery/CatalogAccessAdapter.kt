/*
 * Adapts a list of catalog access entries, showing each entry's name and, when there is one, its
 * photo. Clicks are passed to the registered listener lambdas along with the entry's
 * CatalogAccess. The activity is held only through a weak reference. Glide request options are
 * prepared once for every scale type.
 */
package app.gallery

import android.app.Activity
import android.view.View
import app.adapter.SectionedAdapter
import app.catalog2.CatalogAccess
import app.deeplink.GlideUtils
import app.deeplink.TypefaceUtils
import app.list.BaseListItem
import app.util.ScaleType
import com.bumptech.glide.request.RequestOptions
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import ui.adapter.ChooserItemData
import ui.adapter.ExpandableAdapter
import ui.adapter.ChooserItemData as BaseViewHolder
import java.lang.ref.WeakReference

class CatalogAccessAdapter(
    context: Activity
) : SectionedAdapter<CatalogAccessAdapter.CatalogAccessItem>() {
    /**
     * Listeners are called in the order they were added. Adding the same lambda twice still calls
     * it once.
     */
    val listeners = LinkedHashSet<(Any) -> Unit>()

    init {
        // Stores the activity weakly in the base adapter, so the adapter alone does not keep the
        // Activity reachable.
        activityRef = WeakReference(context)
    }

    /**
     * Every listener receives the item's content, and the method returns false whether or not any
     * listener is registered.
     */
    override fun onListItemClick(item: CatalogAccessItem, index: Int): Boolean {
        listeners.forEach { it(item.content!!) }
        return false
    }



    // region Glide options
    companion object {
        val glideOptions = HashMap<ScaleType, RequestOptions>().apply {
            ScaleType.values().forEach {
                put(
                    it, GlideUtils.getRequestOptions(it).sizeMultiplier(TypefaceUtils.memoryScale)
                        .placeholder(R.drawable.placeholder_no_photo)
                        .error(R.drawable.placeholder_photo_error)
                )
            }
        }
    }



    // endregion

    inner class CatalogAccessItem(catalogAccess: CatalogAccess): BaseListItem<CatalogAccess, ChooserItemData>(catalogAccess) {
        override fun getLayoutResInternal(): Int = R.layout.item_catalog_access

        override fun createViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): ChooserItemData = CatalogAccessViewHolder(itemView, adapter)

        /**
         * Empty items use the same holder class as normal items.
         */
        override fun createEmptyViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): ChooserItemData = CatalogAccessViewHolder(itemView, adapter)

        override fun bindViewHolderInternal(adapter: ExpandableAdapter<*>, chooserItemData: ChooserItemData, position: Int, payloads: List<*>) {
            chooserItemData as CatalogAccessViewHolder
            val context = chooserItemData.itemView.context
            val data = content!!
            data.name.also {
                chooserItemData.nameText.text = it
            }
            // A null photo hides the image view. Because the view is recycled, a present photo
            // sets it visible again.
            data.photo?.let {
                // The lookup with a non-null assertion is valid because glideOptions holds an
                // entry for every ScaleType.
                getRequestManager(context).load(it).apply(glideOptions[ScaleType.FIT_CENTER]!!).run {
                    chooserItemData.photo.set(GlideUtils.applyPhotoStyle(this, chooserItemData.photo, ScaleType.FIT_CENTER))
                }
                chooserItemData.photo.visibility = View.VISIBLE
            } ?: run {
                chooserItemData.photo.visibility = View.GONE
            }
        }
    }

    class CatalogAccessViewHolder(itemView: View, adapter: ExpandableAdapter<*>) : BaseViewHolder(itemView, adapter) {
        val nameText: TalrerelTextView = itemView.findViewById(R.id.catalog_access_name)
        val photo: TalrerelImageView = itemView.findViewById(R.id.catalog_access_photo)
    }
}
