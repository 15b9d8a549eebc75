/*
 * Lists Configuration objects as cells showing the furniture name, total price, a sales tint and a
 * thumbnail, and notifies registered listeners when a cell is clicked. Each ConfigurationItem
 * builds a ConfigurationViewHolder that looks up all four views, and binding fills them from the
 * configuration and its furniture. Thumbnails load through Glide, using options that the adapter's
 * fixed photo style picks from a map built once in the companion.
 */
package app.gallery

import app.deeplink.TypefaceUtils.getColorCompat
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.adapter.SectionedAdapter
import ui.adapter.ChooserItemData
import app.deeplink.GlideUtils
import app.deeplink.TypefaceUtils
import app.deeplink.ViewStyleHelper
import app.list.BaseListItem
import app.list.ListItem
import app.util.ScaleType
import com.bumptech.glide.request.RequestOptions
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import listeners.ConfigurationListener2
import sales.colors.SalesMode
import ui.adapter.ExpandableAdapter
import ui.adapter.ChooserItemData as BaseViewHolder

class ConfigurationAdapter(context: Fragment, private val mPhotoStyle: ScaleType) : SectionedAdapter<ListItem<*, *>>(context) {
    /**
     * As a set, it notifies a listener added twice only once per click.
     */
    val listeners: HashSet<ConfigurationListener2> = HashSet()

    /**
     * Called when a list item has been selected.
     * @return true if the selection consumed.
     */
    override fun onListItemClick(item: ListItem<*, *>, position: Int): Boolean {
        // Items other than ConfigurationItem throw a ClassCastException here, and a click is
        // always reported as not consumed.
        item as ConfigurationItem
        for (listener in listeners) {
            listener.onConfigurationChosen(item.content as Configuration)
        }
        return false
    }

    inner class ConfigurationItem(configuration: Configuration?) :
        BaseListItem<Configuration, ChooserItemData>(configuration) {
        override fun getLayoutResInternal(): Int = R.layout.item_configuration

        /**
         * Empty and normal holders are built the same way, so binding finds all four views in
         * both.
         */
        override fun createEmptyViewHolderInternal(adapter: ExpandableAdapter<*>, view: View): ChooserItemData {
            return ConfigurationViewHolder(view, adapter)
        }

        override fun createViewHolderInternal(adapter: ExpandableAdapter<*>, view: View): ChooserItemData {
            return ConfigurationViewHolder(view, adapter)
        }

        override fun bindViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            holder: ChooserItemData,
            position: Int,
            payloads: List<*>
        ) {
            holder as ConfigurationViewHolder
            val context = holder.itemView.context
            val configuration = this.content as Configuration
            val furniture = (this.content as Configuration).furniture()
            // A configuration without furniture shows an empty name, and its sales colour is
            // looked up with a null coefficient.
            holder.nameView!!.text = furniture?.name() ?: ""
            val price = configuration.prices().totalAsString()
            // INVISIBLE rather than GONE keeps the price's space in the layout, so a missing price
            // leaves the other views in place.
            holder.priceView!!.visibility = if (price == null) View.INVISIBLE else View.VISIBLE
            holder.priceView.text = price
            SalesMode.applyTint(holder.salesCoefficientView,
                SalesMode.colorForSales(context, furniture?.displayedSalesCoefficient()))

            val thumbnail = configuration
                .furniture(true)
                ?.mainPhoto()
            val view = holder.imageView!!
            if (thumbnail != null) {
                // Clears any fallback colour a recycled view got from the else branch, while
                // keeping its padding so the image does not shift.
                ViewStyleHelper.setBackgroundKeepPadding(view, null)
                var request = getRequestManager(context).load(thumbnail)
                request = request.apply(photoOptions[mPhotoStyle]!!)
                view.set(GlideUtils.applyPhotoStyle(request, view, mPhotoStyle))
            } else {
                // Without a thumbnail, the cell shows the app background colour behind the
                // placeholder.
                view.setBackgroundColor(context.getColorCompat(R.color.background))
                view.setImageResource(R.drawable.placeholder_no_photo)
            }
        }
    }

    class ConfigurationViewHolder(itemView: View, adapter: ExpandableAdapter<*>) :
        BaseViewHolder(itemView, adapter) {
        /**
         * findViewById yields platform types, so binding uses !! to state that these views exist
         * in the layout.
         */
        val nameView = itemView.findViewById<TextView>(R.id.item_configuration_name)
        val priceView = itemView.findViewById<TextView>(R.id.item_configuration_price)
        val salesCoefficientView = itemView.findViewById<TalrerelImageView>(R.id.item_configuration_sales_coefficient)
        val imageView = itemView.findViewById<TalrerelImageView>(R.id.item_configuration_image)
    }

    companion object {
        /**
         * Filled for every ScaleType value when the class is initialised, so the lookup by
         * mPhotoStyle always finds an entry; no decode format is set, so Glide's default applies.
         */
        private val photoOptions: HashMap<ScaleType, RequestOptions> = HashMap()
        init {
            for (style in ScaleType.values()) {
                photoOptions[style] = (GlideUtils.getRequestOptions(style)
                    .sizeMultiplier(TypefaceUtils.memoryScale)
                    .placeholder(R.drawable.placeholder_no_photo) as RequestOptions)
                    .error(R.drawable.placeholder_photo_error)
            }
        }
    }
}
