/*
 * Builds the recap list of a cart, where each cart entry becomes one row whose layout and bound
 * content depend on its entry type and on the type of its configuration item. For each row,
 * getLayoutResInternal picks a layout, createViewHolderInternal looks up only the views that
 * layout holds, and bindViewHolderInternal fills them. These three must agree on the
 * type-to-layout mapping, because binding reads the looked-up views with !!. The photo styles are
 * fixed once per adapter from the furniture's catalog and category, and the Glide request options
 * are built once per ScaleType for all instances. Binding a furniture row also records its
 * position and reads the sender form result through recapListener.
 */
package app.gallery

import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.adapter.SectionedAdapter
import app.deeplink.TypefaceUtils
import app.deeplink.GlideUtils
import app.deeplink.ViewStyleHelper
import app.deeplink.getFlavorString
import app.files.FileCache
import ui.adapter.ChooserItemData as ItemViewHolder
import app.list.BaseListItem
import app.listeners.NeutralButtonListener
import app.ui.navigation.CartEntry
import app.util.ScaleType
import app.visualization.ar.MultiTaskRunnable
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.cart.SenderFormField
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.FurnitureVariant
import coroutines.ExceptionUtils
import listeners.SenderFormListener
import mailing.MailBuilder
import sales.colors.SalesMode
import ui.adapter.ExpandableAdapter
import ui.adapter.ChooserItemData as BaseViewHolder
import java.math.BigDecimal
import java.util.LinkedHashMap

/**
 * The Fragment goes to SectionedAdapter. furniture and category are read only in init to choose
 * the photo styles. recapListener is queried at every furniture bind for the current form result.
 */
class RecapAdapter(
    context: Fragment,
    val recapListener: SenderFormListener,
    furniture: Furniture,
    category: Category
): SectionedAdapter<RecapAdapter.RecapItem?>(context) {
    /**
     * Photo scaling for ACCESSORY rows, taken from the catalog in init and not changed afterwards.
     */
    private val accessoriesPhotoStyle: ScaleType
    /**
     * Photo scaling for the FURNITURE row, chosen by GlideUtils from both the catalog and the
     * category.
     */
    private val furniturePhotoStyle: ScaleType
    /**
     * Stays null until a FURNITURE row is bound. After that it holds the adapter position of the
     * most recently bound furniture row, and binding other row types leaves it unchanged.
     */
    var selectedPosition: Int? = null
    /**
     * Photo scaling for SHADE rows, taken from the catalog in init.
     */
    private val shadesPhotoStyle: ScaleType

    /**
     * One list row wrapping a CartEntry. A CART_ITEM entry carries a ConfigurationViewItem whose
     * type drives layout and binding. An EMPTY entry gets an empty layout with nothing bound, and
     * any other entry type throws.
     */
    inner class RecapItem(entry: CartEntry) : BaseListItem<CartEntry, BaseViewHolder>(entry) {
        /**
         * Fills only the holder fields that exist in the layout getLayoutResInternal returns for
         * the same item type, and every other field stays null. For example, a header row gets
         * only price, and its binding reads nothing else.
         */
        public override fun createViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            view: View
        ): BaseViewHolder {
            val recapViewHolder: RecapViewHolder
            // A CART_ITEM entry is expected to carry a non-null item, because both content() and
            // item are dereferenced with !!.
            if (content()!!.type === CartEntry.CartEntryType.CART_ITEM) {
                val item: ConfigurationViewItem = content()!!.item!!
                val type: ConfigurationViewType = item.type
                recapViewHolder = RecapViewHolder(view, adapter)
                when (type) {
                    // Part rows are the only ones that get mainContainer, used for corner
                    // rounding, and quantity.
                    ConfigurationViewType.ACCESSORY, ConfigurationViewType.SHADE -> {
                        recapViewHolder.mainContainer =
                            view.findViewById(R.id.item_recap_main_container)
                        recapViewHolder.title = view.findViewById(R.id.item_recap_title)
                        recapViewHolder.price = view.findViewById(R.id.item_recap_price)
                        recapViewHolder.details = view.findViewById(R.id.item_recap_details)
                        recapViewHolder.description =
                            view.findViewById(R.id.item_recap_description)
                        recapViewHolder.photo = view.findViewById(R.id.item_recap_photo)
                        recapViewHolder.quantity = view.findViewById(R.id.item_recap_quantity)
                    }
                    // Header rows show their whole text, title and total together, in the price
                    // view, so title stays null for them.
                    ConfigurationViewType.ACCESSORY_HEADER, ConfigurationViewType.SHADE_HEADER -> recapViewHolder.price =
                        view.findViewById(R.id.item_recap_price)
                    // The furniture layout adds the extra information text, the sales coefficient
                    // image, the variant picker and the datasheet icon.
                    ConfigurationViewType.FURNITURE -> {
                        recapViewHolder.title = view.findViewById(R.id.item_recap_title)
                        recapViewHolder.details = view.findViewById(R.id.item_recap_details)
                        recapViewHolder.extraInformation =
                            view.findViewById(R.id.item_recap_extra_information)
                        recapViewHolder.description =
                            view.findViewById(R.id.item_recap_description)
                        recapViewHolder.price = view.findViewById(R.id.item_recap_price)
                        recapViewHolder.salesCoefficient =
                            view.findViewById(R.id.item_recap_sales_coefficient)
                        recapViewHolder.photo = view.findViewById(R.id.item_recap_photo)
                        recapViewHolder.variantLayout =
                            view.findViewById<View>(R.id.item_recap_furniture_variant_layout)
                        recapViewHolder.variantSpinner =
                            view.findViewById(R.id.item_recap_furniture_variant_spinner)
                        // The variant label is optional in the layout. Its text is set once here
                        // when the holder is created, not again on each bind.
                        val textView: TextView? =
                            view.findViewById<TextView>(R.id.item_recap_furniture_variant_label)
                        if (textView != null) {
                            textView.setText(
                                ExceptionUtils.formatLabel(
                                    view.context.getFlavorString(
                                        R.string.version
                                    )
                                )
                            )
                        }
                        // The icon is the datasheet button, which binding shows or hides and wires
                        // to a click listener.
                        recapViewHolder.icon = view.findViewById(R.id.item_recap_icon)
                    }
                    else -> {}
                }
            } else if (content()!!.type === CartEntry.CartEntryType.EMPTY) {
                // An EMPTY entry gets a holder with every view field null, and binding skips it.
                recapViewHolder = RecapViewHolder(view, adapter)
            } else {
                // An entry type other than CART_ITEM or EMPTY cannot produce a holder.
                throw IllegalStateException("RecapAdapter : unknow item type.")
            }
            return recapViewHolder
        }

        /**
         * Returns a bare holder with no view lookups, so every field in it is null.
         */
        override fun createEmptyViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            view: View
        ): BaseViewHolder {
            return RecapViewHolder(
                view,
                adapter
            )
        }

        /**
         * Sets the layout for each row type. Parts and headers each share one layout across
         * accessory and shade, furniture has its own, and any other item or entry type throws. A
         * null entry type also reaches the final throw.
         */
        override fun getLayoutResInternal(): Int {
            val cartEntryType: CartEntry.CartEntryType? = content()!!.type
            if (cartEntryType === CartEntry.CartEntryType.CART_ITEM) {
                val item: ConfigurationViewItem = content()!!.item!!

                return when (item.type) {
                    ConfigurationViewType.ACCESSORY, ConfigurationViewType.SHADE -> R.layout.item_recap_part
                    ConfigurationViewType.ACCESSORY_HEADER, ConfigurationViewType.SHADE_HEADER -> R.layout.item_recap_header
                    ConfigurationViewType.FURNITURE -> R.layout.item_recap_furniture
                    else -> throw java.lang.IllegalArgumentException(
                        "Unsupported recap adapter item : " + content()!!.item!!.type
                    )
                }
            } else if (cartEntryType === CartEntry.CartEntryType.EMPTY) {
                // The empty layout pairs with the bare holder that createViewHolderInternal builds
                // for EMPTY entries.
                return R.layout.item_recap_empty
            } else {
                throw java.lang.IllegalArgumentException(
                    "Unsupported recap adapter item : " + content()!!.type
                )
            }
        }

        /**
         * Assumes the holder came from createViewHolderInternal, so the cast to RecapViewHolder
         * holds. Entries that are not CART_ITEM leave the views untouched.
         */
        override fun bindViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            viewHolder: BaseViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            val recapViewHolder = viewHolder as RecapViewHolder
            if (content()!!.type === CartEntry.CartEntryType.CART_ITEM) {
                val context: Context = recapViewHolder.itemView.context
                val item: ConfigurationViewItem = content()!!.item!!
                when (item.type) {
                    ConfigurationViewType.ACCESSORY, ConfigurationViewType.SHADE -> {
                        // Compares the row's view type with its neighbours' types. For example,
                        // with part rows of one view type at positions 4, 5 and 6, row 4 rounds
                        // only its top corners, row 5 rounds none, and row 6 rounds only its
                        // bottom corners. A lone part row rounds all four.
                        val previousType: Int =
                            adapter.getItemViewType(position - 1)
                        val nextType: Int =
                            adapter.getItemViewType(position + 1)
                        val ownType: Int = adapter.getItemViewType(position)
                        // Only the outer corners of a run of rows of the same type are rounded
                        val roundTop: Boolean = ownType != previousType
                        val roundBottom: Boolean = ownType != nextType
                        // The radius dimension is read as a whole pixel offset and then widened to
                        // Float for the corner call.
                        val radius: Float = context.getResources()
                            .getDimensionPixelOffset(R.dimen.button_rounder_radius).toFloat()
                        // roundTop is passed for the first two corner flags and roundBottom for
                        // the last two, and the container's existing background is kept.
                        ViewStyleHelper.applyCornerRadiiKeepBackground(
                            recapViewHolder.mainContainer!!,
                            radius,
                            roundTop,
                            roundTop,
                            roundBottom,
                            roundBottom
                        )
                        // The cast throws ClassCastException if an ACCESSORY or SHADE item is not
                        // a ConfigurationViewPart.
                        val configurationViewPart: ConfigurationViewPart =
                            item as ConfigurationViewPart
                        recapViewHolder.title!!.setText(configurationViewPart.name())
                        // Joins the reference and the unit details with "<br/>" only when both are
                        // present. For example, "R1" and "2 m" give "R1<br/>2 m", a reference
                        // alone gives "R1", and neither gives an empty string. The capacity of 50
                        // is only an initial size.
                        val sb = StringBuilder(50)
                        if (configurationViewPart.hasReference()) {
                            sb.append(configurationViewPart.reference(ConfigurationViewItem.Usage.RECAP))
                        }
                        if (configurationViewPart.hasUnitDetails()) {
                            if (sb.length > 0) {
                                sb.append("<br/>")
                            }
                            sb.append(configurationViewPart.unitDetails(ConfigurationViewItem.Usage.RECAP))
                        }
                        // An empty details string hides the view instead of leaving a blank gap.
                        recapViewHolder.details!!.setText(sb.toString())
                        if (sb.length > 0) {
                            recapViewHolder.details!!.setVisibility(View.VISIBLE)
                        } else {
                            recapViewHolder.details!!.setVisibility(View.GONE)
                        }
                        recapViewHolder.quantity!!.setText(
                            configurationViewPart.quantity(
                                ConfigurationViewItem.Usage.RECAP
                            )
                        )
                        // When hidden, the description text is also cleared, so a recycled view
                        // does not keep an earlier row's text.
                        if (configurationViewPart.hasDescription()) {
                            recapViewHolder.description!!.setText(
                                configurationViewPart.description(ConfigurationViewItem.Usage.RECAP)
                            )
                            recapViewHolder.description!!.setVisibility(View.VISIBLE)
                        } else {
                            recapViewHolder.description!!.setVisibility(View.GONE)
                            recapViewHolder.description!!.setText(null as String?)
                        }
                        // The part price shows only when the part says to display it. Otherwise
                        // the text is cleared and the view removed from layout.
                        if (configurationViewPart.displayPartPrice()) {
                            recapViewHolder.price!!.setVisibility(View.VISIBLE)
                            recapViewHolder.price!!.setText(
                                configurationViewPart.price(
                                    ConfigurationViewItem.Usage.RECAP
                                )
                            )
                        } else {
                            recapViewHolder.price!!.setText(null as String?)
                            recapViewHolder.price!!.setVisibility(View.GONE)
                        }
                        val photo: TalrerelImageView = recapViewHolder.photo!!
                        if (configurationViewPart.hasPhoto()) {

                            // Accessories use accessoriesPhotoStyle, shades use shadesPhotoStyle,
                            // and any other type throws before any load starts.
                            val photoStyle: ScaleType = when (configurationViewPart.type) {
                                ConfigurationViewType.ACCESSORY, ConfigurationViewType.ACCESSORY_HEADER -> accessoriesPhotoStyle
                                ConfigurationViewType.SHADE, ConfigurationViewType.SHADE_HEADER -> shadesPhotoStyle
                                else -> throw java.lang.IllegalArgumentException(
                                    "Could not retrieve photo style for : " + configurationViewPart.type
                                )
                            }

                            // Loads the photo document through FileCache.localPathOrUrl. It then
                            // applies the options built for this style in the companion, which
                            // hold an entry for every ScaleType, so the !! lookup finds one.
                            val request = getRequestManager(context)
                                .load(
                                    FileCache.localPathOrUrl(
                                        configurationViewPart.photo()!!.asDocument()
                                    )
                                )
                                .apply(glideOptions[photoStyle]!!)
                            // The photo view receives the request after GlideUtils has applied the
                            // style to it and to the view.
                            photo.set(
                                GlideUtils.applyPhotoStyle(
                                    request,
                                    photo,
                                    photoStyle
                                )
                            )
                        } else {
                            // Without a photo, the placeholder drawable is set directly instead of
                            // starting a load.
                            photo.setImageResource(R.drawable.placeholder_no_photo)
                        }
                        // A Y rotation of 180 degrees mirrors the image horizontally. Resetting it
                        // to 0 otherwise stops a recycled view from staying mirrored.
                        photo.setRotationY(
                            if (configurationViewPart.isPhotoMirrorNeeded()) 180.0f else 0.0f
                        )
                    }
                    // Builds the header text. With a total price, the title goes through
                    // formatTitle and is followed by a space and the price. Without one, the plain
                    // title is shown.
                    ConfigurationViewType.ACCESSORY_HEADER -> {
                        val configurationViewAccessoryHeader: ConfigurationViewAccessoryHeader =
                            item as ConfigurationViewAccessoryHeader
                        val title: String =
                            configurationViewAccessoryHeader.title(ConfigurationViewItem.Usage.RECAP)
                        val totalPrice: String? = configurationViewAccessoryHeader.totalPrice()
                        val text: String = if (totalPrice != null) {
                            ExceptionUtils.formatTitle(title) + " " + totalPrice
                        } else {
                            title
                        }
                        recapViewHolder.price!!.setText(text)
                    }
                    // Follows the same text rule as the accessory header, except that the shade
                    // total price is requested for the RECAP usage.
                    ConfigurationViewType.SHADE_HEADER -> {
                        val configurationViewShadeHeader: ConfigurationViewShadeHeader =
                            item as ConfigurationViewShadeHeader
                        val title: String =
                            configurationViewShadeHeader.title(ConfigurationViewItem.Usage.RECAP)
                        val totalPrice: String? = configurationViewShadeHeader.totalPrice(
                            ConfigurationViewItem.Usage.RECAP
                        )
                        val text: String = if (totalPrice != null) {
                            ExceptionUtils.formatTitle(title) + " " + totalPrice
                        } else {
                            title
                        }
                        recapViewHolder.price!!.setText(text)
                    }
                    ConfigurationViewType.FURNITURE -> {
                        // Records this row's position as the current furniture row on every bind.
                        selectedPosition = position
                        val configurationViewFurniture: ConfigurationViewFurniture =
                            item as ConfigurationViewFurniture
                        recapViewHolder.title!!.setText(configurationViewFurniture.name())
                        // The details view is optional here. Unlike part rows, its text is not
                        // cleared when it is hidden.
                        val detailsView: TextView? = recapViewHolder.details
                        if (detailsView != null) {
                            if (configurationViewFurniture.hasReference()) {
                                detailsView.setText(
                                    configurationViewFurniture.reference(
                                        ConfigurationViewItem.Usage.RECAP
                                    )
                                )
                                detailsView.setVisibility(View.VISIBLE)
                            } else {
                                detailsView.setVisibility(View.GONE)
                            }
                        }
                        val extraInformationView: TextView? = recapViewHolder.extraInformation
                        if (extraInformationView != null) {
                            // The text appears only when a form result has a ROOM_SURFACE number
                            // and a tile count can be computed for it. Otherwise the text is null and
                            // the view is hidden.
                            val senderFormResult: SenderFormResult? =
                                recapListener.getFormResult()
                            // A missing form result, or one with no ROOM_SURFACE number, leaves
                            // the surface null and skips the tile computation.
                            val roomSurface: BigDecimal? = senderFormResult
                                ?.numericValueOf(SenderFormField.ROOM_SURFACE)
                            val roomSurfaceInformation: String? = if (roomSurface != null) {
                                val textFormatter = MailBuilder.TextFormatter
                                // The tile count comes from the furniture configuration and the
                                // entered surface, and a null count suppresses the whole text.
                                val floorTilesCount = textFormatter.floorTilesCount(
                                    configurationViewFurniture.configuration,
                                    roomSurface
                                )
                                if (floorTilesCount != null) {
                                    // The localized pattern gets two arguments in order: the
                                    // formatted surface, then the tile count.
                                    String.format(
                                        Model.instance()
                                            .text(Strings.ROOM_SURFACE_INFORMATION),
                                        textFormatter.formatSurface(
                                            roomSurface
                                        ),
                                        floorTilesCount
                                    )
                                } else {
                                    null
                                }
                            } else {
                                null
                            }
                            extraInformationView.setText(roomSurfaceInformation)
                            // A blank formatted string hides the view, just as a null one does.
                            extraInformationView.setVisibility(
                                if (roomSurfaceInformation == null || roomSurfaceInformation.isBlank()
                                ) View.GONE else View.VISIBLE
                            )
                        }
                        // In the hidden case the old description text is left in place, and only
                        // visibility changes.
                        if (configurationViewFurniture.hasDescription()) {
                            recapViewHolder.description!!.setVisibility(View.VISIBLE)
                            recapViewHolder.description!!.setText(
                                configurationViewFurniture.description(
                                    ConfigurationViewItem.Usage.RECAP
                                )
                            )
                        } else {
                            recapViewHolder.description!!.setVisibility(View.GONE)
                        }
                        // A null price hides the view. The price view is accessed with ?., so a
                        // layout without it is skipped.
                        val price: String? = configurationViewFurniture.price()
                        recapViewHolder.price?.setText(price)
                        if (price != null) {
                            recapViewHolder.price?.setVisibility(View.VISIBLE)
                        } else {
                            recapViewHolder.price?.setVisibility(View.GONE)
                        }
                        // Tints the sales coefficient image with a color derived from the
                        // furniture's displayed sales coefficient.
                        val salesColors: SalesMode.Companion = SalesMode.Companion
                        salesColors.applyTint(
                            recapViewHolder.salesCoefficient,
                            salesColors.colorForSales(
                                context,
                                configurationViewFurniture.displayedSalesCoefficient()
                            )
                        )
                        // The furniture photo value is passed to Glide as is, without the
                        // FileCache path lookup used for part photos, and uses the photo view's
                        // own context.
                        if (configurationViewFurniture.hasPhoto()) {
                            val request = getRequestManager(recapViewHolder.photo!!.getContext())
                                .load(
                                    configurationViewFurniture.photo()!!
                                )
                                .apply(glideOptions[furniturePhotoStyle]!!)
                            recapViewHolder.photo!!.set(
                                GlideUtils.applyPhotoStyle(
                                    request,
                                    recapViewHolder.photo!!,
                                    furniturePhotoStyle
                                )
                            )
                        } else {
                            recapViewHolder.photo!!.setImageResource(R.drawable.placeholder_no_photo)
                        }
                        // The variant layout and spinner must exist in the furniture layout,
                        // because both are read with !!.
                        val view: View = recapViewHolder.variantLayout!!
                        val spinner: Spinner = recapViewHolder.variantSpinner!!
                        // A new RefreshProjectsAction wrapping this adapter is built on each
                        // furniture bind and handed to the posted runnable.
                        val projectsCollector: RefreshProjectsAction =
                            RefreshProjectsAction(this@RecapAdapter)
                        if (configurationViewFurniture.hasVariants()) {
                            view.setVisibility(View.VISIBLE)
                            // Clearing the listener before swapping the adapter and the selection
                            // means that any listener left from an earlier bind of this recycled
                            // spinner does not react to these programmatic changes.
                            spinner.setOnItemSelectedListener(null)
                            @Suppress("UNCHECKED_CAST")
                            val list: List<FurnitureVariant> =
                                configurationViewFurniture.availableVariants().second as List<FurnitureVariant>
                            val furnitureVariant: FurnitureVariant? =
                                configurationViewFurniture.availableVariants().first as FurnitureVariant?
                            val arrayAdapter: ArrayAdapter<FurnitureVariant> =
                                ArrayAdapter<FurnitureVariant>(
                                    spinner.context,
                                    R.layout.util_spinner_tiny,
                                    list
                                )
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            spinner.setAdapter(arrayAdapter)
                            // With no current variant, the first entry is selected. Otherwise the
                            // spinner selects the current variant's index in the list, without
                            // animation.
                            spinner.setSelection(
                                if (furnitureVariant == null) 0 else list.indexOf(
                                    furnitureVariant
                                ), false
                            )
                            // The runnable is queued on the spinner's message queue, so it runs
                            // after this bind returns rather than during it.
                            spinner.post(
                                MultiTaskRunnable(
                                    spinner,
                                    list,
                                    configurationViewFurniture,
                                    projectsCollector,
                                    2
                                )
                            )
                        } else {
                            view.setVisibility(View.GONE)
                        }
                        // The datasheet icon is shown and given a click listener only when the
                        // furniture has a datasheet.
                        if (configurationViewFurniture.hasDatasheet()) {
                            recapViewHolder.icon!!.setOnClickListener(
                                NeutralButtonListener(
                                    this@RecapAdapter,
                                    configurationViewFurniture,
                                    12
                                )
                            )
                            recapViewHolder.icon!!.setVisibility(View.VISIBLE)
                        } else {
                            recapViewHolder.icon!!.setVisibility(View.GONE)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Holds the row's views. Each field is nullable and is set only by createViewHolderInternal
     * for the item types whose layout contains it.
     */
    class RecapViewHolder(itemView: View, adapter: ExpandableAdapter<*>) :
        ItemViewHolder(itemView, adapter) {
        var extraInformation: TextView? = null
        var description: TextView? = null
        var quantity: TextView? = null
        var price: TextView? = null
        var salesCoefficient: TalrerelImageView? = null
        var variantSpinner: Spinner? = null
        var variantLayout: View? = null
        var icon: View? = null
        var mainContainer: LinearLayout? = null
        var photo: TalrerelImageView? = null
        var title: TextView? = null
        var details: TextView? = null
    }

    companion object {
        /**
         * Shared by all RecapAdapter instances and filled once, in the init below, with one
         * options object per ScaleType.
         */
        private val glideOptions: MutableMap<ScaleType, com.bumptech.glide.request.BaseRequestOptions<*>> = LinkedHashMap()

        init {
            for (scaleType in ScaleType.entries) {
                // RGB_565 decoding uses 2 bytes per pixel instead of 4. sizeMultiplier scales the
                // decoded size by TypefaceUtils.memoryScale, the placeholder shows while loading,
                // and the error drawable shows if a load fails.
                glideOptions[scaleType] =
                    GlideUtils.getRequestOptions(scaleType)
                        .format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
                        .sizeMultiplier(TypefaceUtils.memoryScale)
                        .placeholder(R.drawable.placeholder_no_photo)
                        .error(R.drawable.placeholder_photo_error)
            }
        }
    }

    /**
     * Resolves the three photo styles once, so later catalog changes do not reach an existing
     * adapter.
     */
    init {
        val catalog: Catalog = furniture.catalog()
        this.furniturePhotoStyle = GlideUtils.getPhotoStyle(catalog, category)
        this.accessoriesPhotoStyle = furniture.catalog().accessoriesPhotoStyle()
        this.shadesPhotoStyle = furniture.catalog().shadesPhotoStyle()
    }
}
