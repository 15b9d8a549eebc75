/*
 * Adapts a sectioned cart list whose rows are configuration entries, project entries, or
 * separators above and below projects. Each CartItem picks a layout and a view holder from its row
 * key, then fills that holder in bindViewHolderInternal. Photo loading for a configuration row is
 * prepared lazily on the first bind into a PhotoHolder owned by the item. That holder keeps a
 * PhotoLoadAction, which fetches the image with the shared photoOptions. postItems copies the
 * selected flag from the current configuration rows onto the incoming list before handing it to
 * the base adapter.
 */
package app.gallery

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.adapter.SectionedAdapter
import app.data.row.DataLayerRegistry
import app.deeplink.GlideUtils
import app.deeplink.TypefaceUtils
import app.deeplink.ViewStyleHelper
import app.deeplink.getFlavorString
import app.listeners.CellClickListener
import app.listeners.NeutralButtonListener
import app.list.BaseListItem
import app.list.ListItem
import app.project.sort.ConfigRow
import app.project.sort.ProjectRow
import app.project.sort.ProjectRowItem
import app.util.ScaleType
import com.bumptech.glide.request.RequestOptions
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import ui.adapter.ChooserItemData
import listeners.PartSlotListener
import ui.adapter.ExpandableAdapter
import ui.adapter.ChooserItemData as BaseViewHolder
import java.util.Locale
import util.DateFormatter

class CartAdapter(context: Fragment) : SectionedAdapter<CartAdapter.CartItem>(context) {
    val configurationIds = HashSet<PartSlotListener>()

    // region ListItem

    inner class CartItem : BaseListItem<ProjectRow, ChooserItemData> {
        // Owned by this item and null until its first bind as a configuration row; later binds
        // reuse the same loader instead of recomputing the photo style.
        var photoHolder: PhotoHolder? = null

        constructor(index: Int) : super(false, index)

        constructor(row: ProjectRow) : super(row)

        // Only the four row kinds map to layouts, so a row with a null key reaches the else branch
        // and throws.
        override fun getLayoutResInternal(): Int = when (content!!.key) {
            ProjectRow.RowType.CONFIG -> R.layout.item_cart
            ProjectRow.RowType.PROJECT -> R.layout.item_cart_project
            ProjectRow.RowType.PROJECT_TOP_SEPARATOR, ProjectRow.RowType.PROJECT_BOTTOM_SEPARATOR -> R.layout.item_cart_separator
            else -> throw IllegalArgumentException("Unsupported cart item type")
        }

        override fun createViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            itemView: View
        ): ChooserItemData = when (content!!.key!!) {
            ProjectRow.RowType.CONFIG -> ConfigViewHolder(itemView, adapter)
            ProjectRow.RowType.PROJECT -> ProjectViewHolder(itemView, adapter)
            ProjectRow.RowType.PROJECT_TOP_SEPARATOR, ProjectRow.RowType.PROJECT_BOTTOM_SEPARATOR -> SeparatorViewHolder(itemView, adapter)
        }

        override fun createEmptyViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): ChooserItemData {
            return SeparatorViewHolder(itemView, adapter)
        }

        override fun bindViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            chooserItemData: ChooserItemData,
            position: Int,
            payloads: List<*>
        ) {
            // The cast holds for every holder built here, because the config, project and
            // separator holders all extend CartViewHolder.
            val holder = chooserItemData as CartAdapter.CartViewHolder
            val context = holder.itemView.context
            val data = content!!
            // A branch runs only when the row class and the holder class agree, so separator rows
            // and any mismatched pair bind nothing.
            when {
                data is ConfigRow && holder is ConfigViewHolder -> {
                    // The photo loader is built once per item and reused on later binds
                    if (photoHolder == null && data.key == ProjectRow.RowType.CONFIG) {
                        val newHolder = PhotoHolder()
                        photoHolder = newHolder
                        val furniture = data.recap.configuration.furniture()
                        val mainPhoto = data.recap.configuration.mainPhoto()
                        // With no main photo the loader stays null, and the thumbnail then falls
                        // back to the no-photo placeholder further down.
                        if (mainPhoto != null) {
                            val catalog = furniture.catalog()
                            // The scale style comes from the furniture's catalog together with the
                            // category found under the furniture id.
                            val photoStyle = GlideUtils.getPhotoStyle(catalog, DataLayerRegistry.categoryData.findCategoryByKey(furniture.id()))
                            newHolder.loadPhoto = PhotoLoadAction(this@CartAdapter, mainPhoto, photoStyle)
                        } else {
                            newHolder.loadPhoto = null
                        }
                    }
                    // Assigned by the block above on this item's first configuration bind and kept
                    // afterwards.
                    val currentPhotoHolder = photoHolder!!
                    val cornerRadius =
                        context.resources.getDimensionPixelOffset(R.dimen.button_rounded_radius).toFloat()
                    // Holders are recycled, so the header is hidden first and only an ALONE row
                    // turns it back on.
                    holder.aloneHeader.visibility = View.GONE
                    // ALONE and BOTTOM rows get the same corner flags and MIDDLE rows get none.
                    // Any other position leaves the background's radii as they were.
                    when (data.recap.position) {
                        ProjectRecapView.ProjectRecapItemPosition.ALONE -> {
                            holder.aloneHeader.visibility = View.VISIBLE
                            ViewStyleHelper.applyCornerRadiiKeepBackground(holder.background, cornerRadius, false, false, true, true)
                        }
                        ProjectRecapView.ProjectRecapItemPosition.BOTTOM -> {
                            ViewStyleHelper.applyCornerRadiiKeepBackground(holder.background, cornerRadius, false, false, true, true)
                        }
                        ProjectRecapView.ProjectRecapItemPosition.MIDDLE -> {
                            ViewStyleHelper.applyCornerRadiiKeepBackground(holder.background, cornerRadius, false, false, false, false)
                        }
                        else -> Unit
                    }
                    holder.dateText.text = DateFormatter.formatDate(data.recap.configuration.creationDate)
                    // Only FURNITURE entries fill the views. Every such entry writes into the same
                    // holder views, so when there are several, the last one's values remain.
                    data.recap.items.forEach {
                        when (it.type) {
                            ConfigurationViewType.FURNITURE -> {
                                it as ConfigurationViewFurniture
                                // invoke returns Unit when a loader exists, so the Elvis branch
                                // sets the placeholder only when loadPhoto is null.
                                currentPhotoHolder.loadPhoto?.invoke(holder.thumbnail) ?: holder.thumbnail.setImageResource(
                                    R.drawable.placeholder_no_photo
                                )
                                val price = it.configurationPrice(ConfigurationViewItem.Usage.CART)
                                // A blank price hides the view, but its text is still set to the
                                // blank value.
                                holder.priceText.visibility = if (price.isBlank()) View.GONE else View.VISIBLE
                                holder.priceText.text = price
                                holder.nameText.text = it.name()
                                if (it.isDisplayable()) {
                                    holder.visualizeButton.visibility = View.VISIBLE
                                } else {
                                    holder.visualizeButton.visibility = View.GONE
                                }
                                if (it.hasReference()) {
                                    holder.referenceText.text =
                                        it.reference(ConfigurationViewItem.Usage.CART)
                                    holder.referenceText.visibility = View.VISIBLE
                                } else {
                                    holder.referenceText.visibility = View.GONE
                                }
                                // For a quantity of 3 this gives the flavored quantity label
                                // followed by " : 3". The digits use the default locale.
                                holder.quantityText.text = String.format(
                                    Locale.getDefault(),
                                    "%s : %d",
                                    context.getFlavorString(
                                        R.string.quantity
                                    ),
                                    data.recap.quantity
                                )
                            }
                            else -> {
                            }
                        }
                    }
                }
                // Project rows show the project name and its last update date. totalText is filled
                // from the row's own name.
                data is ProjectRowItem && holder is ProjectViewHolder -> {
                    holder.nameText.text = data.project.name()
                    holder.dateText.text = DateFormatter.formatDate(data.project.lastUpdateDate)
                    val name = data.name
                    // A null or blank name hides totalText. A non-blank name makes it visible with
                    // that text.
                    if (name == null || name.isBlank()) {
                        holder.totalText.visibility = View.GONE
                    } else {
                        holder.totalText.text = name
                        holder.totalText.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Keeps the user's selection across a list refresh. It gathers the configuration rows that are
     * currently selected and hashes their configurations. It then marks each incoming
     * configuration row whose configuration hash matches. For example, if a row with configuration
     * hash 42 was selected, a new row with hash 42 arrives already selected. Incoming rows that
     * match nothing keep whatever selected value they already had.
     */
    override fun postItems(items: List<CartItem>) {
        // The cast throws if the base adapter's otherItems is not an ArrayList.
        val otherItems = otherItems as ArrayList<CartItem>
        val cartItems = otherItems.filter {
            it.type == ListItem.ItemType.OTHER && it.content!!.key == ProjectRow.RowType.CONFIG && it.content!!.selected
        }
        val configs = cartItems.map { (it.content!! as ConfigRow).recap.configuration.hashCode() }.toHashSet()
        for (item in items) {
            if (item.type == ListItem.ItemType.OTHER && item.content!!.key == ProjectRow.RowType.CONFIG) {
                if (configs.contains((item.content!! as ConfigRow).recap.configuration.hashCode())) {
                    item.content!!.selected = true
                }
            }
        }
        // The flags are set before this call, so the base adapter receives items that already
        // carry the restored selection.
        super.postItems(items)
    }

    // endregion

    //region ViewHolders

    abstract inner class CartViewHolder(itemView: View, adapter: ExpandableAdapter<*>) :
        BaseViewHolder(itemView, adapter)

    /**
     * Has no views of its own. Separator rows and empty items bind nothing into it.
     */
    inner class SeparatorViewHolder(itemView: View, adapter: ExpandableAdapter<*>) :
        CartViewHolder(itemView, adapter)

    /**
     * Looks up every child view once when the holder is created, so binds only assign values.
     */
    inner class ConfigViewHolder(itemView: View, adapter: ExpandableAdapter<*>) :
        CartViewHolder(itemView, adapter) {
        val background: View = itemView.findViewById(R.id.item_cart_background)
        val thumbnail: TalrerelImageView = itemView.findViewById(R.id.item_cart_photo)
        val referenceText: TextView = itemView.findViewById(R.id.item_cart_details_main_reference)
        val quantityText: TextView = itemView.findViewById(R.id.item_cart_details_quantity)
        val nameText: TextView = itemView.findViewById(R.id.item_cart_name)
        val priceText: TextView = itemView.findViewById(R.id.item_cart_price)
        val dateText: TextView = itemView.findViewById(R.id.item_cart_date)
        val visualizeButton: ImageView = itemView.findViewById(R.id.item_cart_button_visualize)
        val variantLayout: View = itemView.findViewById(R.id.item_cart_variant_layout)
        val aloneHeader: LinearLayout = itemView.findViewById(R.id.item_cart_header_furniture_alone)

        /**
         * The listeners are attached once per holder rather than on each bind, so rebinding never
         * stacks extra listeners. Each button gets its own numeric code.
         */
        init {
            itemView.findViewById<ImageView>(R.id.item_cart_button_remove)
                .setOnClickListener(CellClickListener(this, this@CartAdapter, 8))
            visualizeButton.setOnClickListener(NeutralButtonListener(this, this@CartAdapter, 10))
        }
    }

    /**
     * Same wiring as the configuration holder, but with its own codes. Its visualize button is
     * looked up once for the listener and not kept as a field.
     */
    inner class ProjectViewHolder(itemView: View, adapter: ExpandableAdapter<*>) : CartViewHolder(itemView, adapter) {
        val nameText: TextView = itemView.findViewById(R.id.item_cart_project_name)
        val totalText: TextView = itemView.findViewById(R.id.item_cart_project_total)
        val dateText: TextView = itemView.findViewById(R.id.item_cart_date)

        init {
            itemView.findViewById<ImageView>(R.id.item_cart_button_remove)
                .setOnClickListener(CellClickListener(this, this@CartAdapter, 9))
            itemView.findViewById<ImageView>(R.id.item_cart_button_visualize)
                .setOnClickListener(NeutralButtonListener(this, this@CartAdapter, 11))
        }
    }


    /**
     * A mutable box holding the photo loader. A null loadPhoto means there is no main photo to
     * fetch.
     */
    class PhotoHolder {
        var loadPhoto: ((TalrerelImageView) -> Unit)? = null
    }

    //endregion

    companion object {
        private const val PROJECT_VIEW_HOLDER_TYPE = 0

        private const val CONFIG_VIEW_HOLDER_TYPE = 0

        /**
         * Built once when the class loads, with one entry for each ScaleType, scaled by the shared
         * memory factor and given placeholder and error drawables. PhotoLoadAction reads it with a
         * non-null assertion, so every style must stay present.
         */
        val photoOptions: Map<ScaleType, RequestOptions> = LinkedHashMap<ScaleType, RequestOptions>().apply {
            ScaleType.values().forEach {
                put(
                    it,
                    GlideUtils.getRequestOptions(it)
                        .sizeMultiplier(TypefaceUtils.memoryScale)
                        .placeholder(R.drawable.placeholder_no_photo)
                        .error(R.drawable.placeholder_photo_error)
                )
            }
        }
    }
}
