/*
 * Turns cart entries into fixed-width recap cells, each showing a name, a title and a photo for
 * one configuration item. Each RecapBannerItem picks the layout, creates a BannerHolder or an
 * EmptyHolder, and on bind fills the holder according to the item's configuration type, loading
 * photos through Glide with request options kept in the companion. The init block sets the shade
 * options in the companion, so an adapter must be built before any shade part is bound, and each
 * new adapter overwrites that value for every instance. Unsupported entry or item types throw
 * IllegalArgumentException, both when the layout is chosen and when binding.
 */
package app.gallery

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.adapter.SectionedAdapter
import app.deeplink.GlideUtils
import app.deeplink.TypefaceUtils
import app.files.FileCache
import ui.adapter.ChooserItemData as BaseViewHolder
import app.listeners.OnClickDispatcher
import app.list.BaseListItem
import app.ui.navigation.CartEntry
import app.util.ScaleType
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewProductChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import ui.adapter.ExpandableAdapter
import ui.adapter.ChooserItemData

/**
 * itemWidth becomes the layout width of every cart-item cell when it is bound, in the same units
 * as LayoutParams.width.
 */
class RecapBanner(context: Fragment, private val itemWidth: Int) :
    SectionedAdapter<RecapBanner.RecapBannerItem>(context) {

    /**
     * Wraps one CartEntry; content is read back with !! and cast to CartEntry, so a null content
     * throws.
     */
    inner class RecapBannerItem(entry: CartEntry) :
        BaseListItem<CartEntry, ChooserItemData>(entry) {

        /**
         * Only CART_ITEM entries whose item has one of the five listed types get a layout, and all
         * of them share the same one. Any other entry or item type throws here, so layout choice
         * also limits what the bind code will see.
         */
        final override fun getLayoutResInternal(): Int {
            if ((content!! as CartEntry).type == CartEntry.CartEntryType.CART_ITEM) {
                val item = (content!! as CartEntry).item!!
                return when (item.type) {
                    ConfigurationViewType.ACCESSORY, ConfigurationViewType.ACCESSORY_CHOOSER, ConfigurationViewType.PRODUCT_CHOOSER, ConfigurationViewType.SHADE, ConfigurationViewType.SHADE_CATEGORY_CHOOSER -> R.layout.item_recap_banner_part
                    else ->
                        throw IllegalArgumentException("Unsupported recap adapter item : " + (content!! as CartEntry).item!!.type)
                }
            } else
                throw IllegalArgumentException("Unsupported recap adapter item : " + (content!! as CartEntry).type)
        }

        override fun createViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            itemView: View
        ): ChooserItemData = BannerHolder(itemView, adapter)

        /**
         * EmptyHolder has no child views. Binding does nothing for non-CART_ITEM entries, and for
         * CART_ITEM entries it casts the holder to BannerHolder.
         */
        override fun createEmptyViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            itemView: View
        ): ChooserItemData = EmptyHolder(itemView, adapter)

        override fun bindViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            holder: ChooserItemData,
            position: Int,
            payloads: List<*>
        ) {
            // Throws ClassCastException if the holder was not created by this item's factory
            // methods.
            val recapHolder = holder as RecapBannerHolder

            if ((content!! as CartEntry).type == CartEntry.CartEntryType.CART_ITEM) {
                // The width is set on each bind because holders are recycled and the cell must not
                // keep a width from another layout pass.
                recapHolder.view.layoutParams.width = itemWidth

                val itemHolder = recapHolder as BannerHolder
                // Holds the Context of the name view, not Resources; it is only used to get the
                // Glide request manager.
                val resources = itemHolder.nameView.context
                val configViewItem = (content!! as CartEntry).item!!
                // Resets any mirroring left by a previously bound part, because only the ACCESSORY
                // and SHADE branch sets rotation again below.
                itemHolder.photoView.rotationY = 0f

                when (configViewItem.type) {
                    ConfigurationViewType.ACCESSORY, ConfigurationViewType.SHADE -> {
                        val part = configViewItem as ConfigurationViewPart
                        itemHolder.nameView.text = part.name()
                        itemHolder.titleView.text = part.title()
                        itemHolder.titleView.visibility = View.VISIBLE
                        if (part.hasPhoto()) {
                            // The photo document is passed through FileCache.localPathOrUrl before
                            // loading; the product chooser branch below skips this step.
                            itemHolder.photoView.set(
                                getRequestManager(resources).load(
                                    FileCache.localPathOrUrl(
                                        part.photo()!!.asDocument()
                                    )
                                )
                                .apply(
                                    when (part.type) {
                                        // Shade parts use GLIDE_SHADE_OPTION, which is
                                        // circle-cropped when the resource flag is on. If no
                                        // adapter has been constructed yet, reading this lateinit
                                        // throws UninitializedPropertyAccessException.
                                        ConfigurationViewType.SHADE -> GLIDE_SHADE_OPTION
                                        else -> GlideRequestOptionOption
                                    }
                                )
                            )
                        } else {
                            itemHolder.photoView.setImageResource(R.drawable.placeholder_no_photo)
                        }

                        // A rotation of 180 degrees around the Y axis flips the photo
                        // horizontally, and 0 restores it.
                        itemHolder.photoView.rotationY = if (part.isPhotoMirrorNeeded()) 180f else 0f
                    }
                    ConfigurationViewType.ACCESSORY_CHOOSER -> {
                        val accessoryChooser = configViewItem as ConfigurationViewAccessoryChooser
                        itemHolder.nameView.text =
                            accessoryChooser.name(ConfigurationViewItem.Usage.RECAP)
                        itemHolder.titleView.text = accessoryChooser.title()
                        itemHolder.titleView.visibility = View.VISIBLE
                        if (accessoryChooser.hasPhoto()) {
                            itemHolder.photoView.set(
                                getRequestManager(resources).load(
                                    FileCache.localPathOrUrl(
                                        accessoryChooser.photo()!!.asDocument()
                                    )
                                ).apply(GlideRequestOptionOption)
                            )
                        } else {
                            // An accessory chooser with no photo gets its own default icon, while
                            // every other kind falls back to the no-photo placeholder.
                            itemHolder.photoView.setImageResource(R.drawable.icon_accessory_chooser_default)
                        }
                    }
                    ConfigurationViewType.PRODUCT_CHOOSER -> {
                        val productChooser = configViewItem as ConfigurationViewProductChooser
                        itemHolder.nameView.text =
                            productChooser.name(ConfigurationViewItem.Usage.RECAP)
                        itemHolder.titleView.text = productChooser.title()
                        itemHolder.titleView.visibility = View.VISIBLE
                        if (productChooser.hasPhoto()) {
                            // The photo object is handed to Glide directly, without the FileCache
                            // lookup used by the other branches.
                            itemHolder.photoView.set(
                                getRequestManager(resources).load(
                                    productChooser.photo()!!
                                ).apply(GlideRequestOptionOption)
                            )
                        } else {
                            itemHolder.photoView.setImageResource(R.drawable.placeholder_no_photo)
                        }
                    }
                    // Cast to ConfigurationViewCategoryChooser; the name is read without a Usage
                    // argument, unlike the two chooser branches above.
                    ConfigurationViewType.SHADE_CATEGORY_CHOOSER -> {
                        val shadeCategoryChooser = configViewItem as ConfigurationViewCategoryChooser
                        itemHolder.nameView.text = shadeCategoryChooser.name()
                        itemHolder.titleView.text = shadeCategoryChooser.title()
                        itemHolder.titleView.visibility = View.VISIBLE
                        if (shadeCategoryChooser.hasPhoto()) {
                            itemHolder.photoView.set(
                                getRequestManager(resources).load(
                                    FileCache.localPathOrUrl(
                                        shadeCategoryChooser.photo()!!.asDocument()
                                    )
                                ).apply(GlideRequestOptionOption)
                            )
                        } else {
                            itemHolder.photoView.setImageResource(R.drawable.placeholder_no_photo)
                        }
                    }
                    else ->
                        throw IllegalArgumentException("Unsupported type " + configViewItem.type)
                }

                // The listener is replaced on every bind, so a recycled view dispatches for the
                // item bound to it now and not a previous one.
                itemHolder.view.setOnClickListener(
                    OnClickDispatcher(
                        configViewItem,
                        19
                    )
                )
            }
        }
    }

    /**
     * The shared base type gives bind access to the root view, for its width and its click
     * listener, whatever the concrete holder is.
     */
    open class RecapBannerHolder(itemView: View, adapter: ExpandableAdapter<*>) :
        BaseViewHolder(itemView, adapter) {
        val view: View = itemView
    }

    class EmptyHolder(itemView: View, adapter: ExpandableAdapter<*>) : RecapBannerHolder(itemView, adapter)

    /**
     * Child views are looked up once, when the holder is created. The part layout must contain all
     * three ids, or construction fails when null is assigned to these non-null fields.
     */
    class BannerHolder(itemView: View, adapter: ExpandableAdapter<*>) :
        RecapBannerHolder(itemView, adapter) {
        val photoView: TalrerelImageView =
            itemView.findViewById<TalrerelImageView>(R.id.item_recap_banner_photo)
        val nameView: TextView = itemView.findViewById<TextView>(R.id.item_recap_banner_name)
        val titleView: TextView = itemView.findViewById<TextView>(R.id.item_recap_banner_title)

    }

    /**
     * The shade options repeat the common options and add circleCrop when
     * display_circular_shade_photos is true. They are written to the companion, so the most
     * recently constructed adapter decides the options for all adapters.
     */
    init {
        val shadeOptions: RequestOptions =
            GlideUtils.getRequestOptions(ScaleType.FIT_CENTER).format(DecodeFormat.PREFER_RGB_565).sizeMultiplier(TypefaceUtils.memoryScale).placeholder(R.drawable.placeholder_no_photo).error(R.drawable.placeholder_photo_error)
        if (context.resources.getBoolean(R.bool.display_circular_shade_photos)) {
            GLIDE_SHADE_OPTION = shadeOptions.circleCrop()
        } else {
            GLIDE_SHADE_OPTION = shadeOptions
        }
    }

    companion object {
        /**
         * The common options: fit-center scaling, RGB_565 decoding (2 bytes per pixel instead of
         * 4), the target size scaled by TypefaceUtils.memoryScale (with 0.5, a 400-pixel target
         * loads at 200), a placeholder while loading and an error drawable on failure.
         */
        private val GlideRequestOptionOption: RequestOptions =
            GlideUtils.getRequestOptions(ScaleType.FIT_CENTER).format(DecodeFormat.PREFER_RGB_565).sizeMultiplier(TypefaceUtils.memoryScale).placeholder(R.drawable.placeholder_no_photo).error(R.drawable.placeholder_photo_error)

        /**
         * This is assigned only in the adapter's init block.
         */
        private lateinit var GLIDE_SHADE_OPTION: RequestOptions
    }

}
