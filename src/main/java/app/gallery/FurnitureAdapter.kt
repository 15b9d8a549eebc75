/*
 * Turns a list of category children (furniture and server captures) plus footer link and footer
 * text rows into RecyclerView cells, and routes taps on them to registered listeners. Each row is
 * a FurnitureItem wrapping a ContentItem. The item picks the layout, builds an ItemViewHolder
 * (adding optional details and button-bar views to the furniture layout), and binds data. Computed
 * text and photo loaders are cached per item, so later binds reuse them until the cache is
 * cleared. Flags fixed in the constructor (smallCells, horizontal, extendedCells,
 * buttonBarEnabled) decide which views exist, and holder and bind code must read the same flags.
 * Symbol text views are shared between rows through a pool that holds the attached RecyclerView's
 * context.
 */
package app.gallery

import app.deeplink.TypefaceUtils.getColorCompat
import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SectionedAdapter
import app.database.StorageHolder
import app.deeplink.GlideUtils
import app.deeplink.RoundedOutlineProvider
import app.deeplink.TypefaceUtils
import app.deeplink.ViewStyleHelper
import app.deeplink.getFlavorString
import app.files.FileCache
import app.functional.Consumer
import app.list.BaseListItem
import app.list.ListItem
import app.util.DateUtils as Extensions
import app.util.ScaleType
import com.bumptech.glide.Glide
import com.bumptech.glide.request.BaseRequestOptions
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.util.views.BookmarkImageView
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.core.model.enums.Dimension
import com.talrerel.quadenix.core.model.enums.category_child.ChildType
import com.talrerel.quadenix.core.model.objects.runtime.price.FurniturePrices
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.CategoryChild
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import diagnostics2.ErrorReport
import diagnostics2.ReportHandler
import sales.colors.SalesMode
import ui.adapter.ChooserItemData as BaseViewHolder
import ui.adapter.ExpandableAdapter
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.util.Locale

/**
 * The fragment supplies tablet detection and resources for the constructor-time flags. A null
 * catalog turns off extended cells and the symbols font. photoStyle selects one of the shared
 * Glide option sets for every photo this adapter loads.
 */
class FurnitureAdapter(
    context: BaseFragment<*>,
    private val errorHandler: ReportHandler,
    catalog: Catalog?,
    private val photoStyle: ScaleType,
    private val smallCells: Boolean,
    val horizontal: Boolean
) :
    SectionedAdapter<FurnitureAdapter.FurnitureItem>(context) {
    /**
     * Every click path loops over this set, so each registered listener is notified. Because it is
     * a HashSet, notification order is not fixed and adding the same listener twice has no effect.
     */
    val listeners: MutableSet<FurnitureItemListener> = HashSet()
    /**
     * Filled lazily by FurnitureItem.obtainInflater from the first view that needs it, then shared
     * by all items.
     */
    private lateinit var inflater: LayoutInflater
    /**
     * True only when the enable_categorychild_button_bar resource is set and cells are not small.
     * Bookmark and visualize views are looked up and bound only under this flag.
     */
    private val buttonBarEnabled: Boolean
    /**
     * When true, holders look up the details views and bind fills them. When false, those holder
     * fields stay uninitialized and must not be touched.
     */
    val extendedCells: Boolean
    /**
     * Read when a furniture holder is created (to drop the selection view) and on every bind (to
     * fade disabled rows). Set it before cells are created so both effects agree.
     */
    internal var dimUnavailable: Boolean = false
    /**
     * Read only while an item's cached state is being built. Toggling it changes photos only for
     * items whose state is rebuilt afterwards.
     */
    internal var showSchematics: Boolean = false
    private val symbolViewPool = SymbolViewRecycler()
    /**
     * Stays null when there is no catalog, the catalog has no symbols font, or the download throws
     * an IOException.
     */
    private var symbolsFont: File? = null
    /**
     * One-letter uppercase axis labels shown next to the dimension values. They are empty strings
     * whenever extended cells are off.
     */
    private val xLabel: String
    private val yLabel: String
    private val zLabel: String

    init {
        // A tablet always qualifies. On other devices, only landscape with normal-size cells
        // qualifies.
        val extendedCellsTablet =
            context.isTablet() || (!smallCells && context.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        buttonBarEnabled =
            context.getResources().getBoolean(R.bool.enable_categorychild_button_bar) && !smallCells
        if (catalog != null) {
            // A failed download is reported to the error handler and the adapter carries on
            // without the font. Symbol views then keep their default typeface.
            try {
                val symbolsFontDoc = catalog.symbolsFont()
                if (symbolsFontDoc != null) {
                    symbolsFont = FileCache.downloadFile(symbolsFontDoc, true)
                }
            } catch (e: IOException) {
                errorHandler.handle(ErrorReport.fromException(e).state)
            }
        }
        // Extended cells need all three: a catalog, a qualifying screen and the catalog's own
        // extendedCells switch.
        if (catalog != null && extendedCellsTablet && catalog.extendedCells()) {
            extendedCells = true
            // Takes the first character of each dimension name, so the names must be non-empty.
            // For example, a name "width" yields "W".
            xLabel = catalog.xDimensionName().substring(0, 1).uppercase(Locale.getDefault())
            yLabel = catalog.yDimensionName().substring(0, 1).uppercase(Locale.getDefault())
            zLabel = catalog.zDimensionName().substring(0, 1).uppercase(Locale.getDefault())
        } else {
            extendedCells = false
            // The chained assignment sets all three labels to the same empty string, which
            // satisfies the vals' single-assignment rule in this branch.
            zLabel = ""
            yLabel = zLabel
            xLabel = yLabel
        }
    }

    /**
     * Holds one Glide option set per ScaleType. It is built once per process and shared by every
     * adapter instance.
     */
    companion object {
        private val glideOptionsByStyle: MutableMap<ScaleType, BaseRequestOptions<*>> = LinkedHashMap()

        init {
            for (style in ScaleType.values()) {
                // Each set scales decoded images by TypefaceUtils.memoryScale and shows the
                // no-photo drawable while loading and the error drawable on failure.
                glideOptionsByStyle[style] = GlideUtils.getRequestOptions(style).sizeMultiplier(TypefaceUtils.memoryScale)
                    .placeholder(R.drawable.placeholder_no_photo).error(R.drawable.placeholder_photo_error)
            }
        }
    }

    override fun onAttachedToRecyclerView(rv: RecyclerView) {
        // The pool's context is set before the super call, because symbol views are inflated from
        // this context during binding.
        symbolViewPool.context = rv.context
        super.onAttachedToRecyclerView(rv)
    }

    override fun onDetachedFromRecyclerView(rv: RecyclerView) {
        super.onDetachedFromRecyclerView(rv)
        // Clearing the context and the pooled views on detach means the pool does not keep views
        // or a context from a RecyclerView that is gone. Symbol binding needs the adapter to be
        // attached again before new symbol views can be inflated.
        symbolViewPool.context = null
        symbolViewPool.recycledViews.clear()
    }

    /**
     * Used by the bookmark button. Rooms never reach listeners; every other furniture is passed to
     * onFurnitureVisualize on each listener.
     */
    private fun notifyListeners(item: FurnitureItem, furniture: Furniture, position: Int) {
        if (!furniture.isRoom()) {
            for (listener in listeners) {
                listener.onFurnitureVisualize(item, furniture, position)
            }
        }
    }

    /**
     * Returns true only in selection mode 2 when some listener accepts the furniture; every other
     * path returns false. Footer rows are ignored. The code needs content to be a ContentItem and
     * category rows to carry a non-null child.
     */
    override fun onListItemClick(item: FurnitureItem, position: Int): Boolean {
        val furnitureItem = item as FurnitureItem
        val contentItem: ContentItem = furnitureItem.content!! as ContentItem
        if (contentItem.contentType !== ContentType.CATEGORY_CHILD) {
            return false
        }
        // In mode 2 listeners are asked in turn, and the first true answer stops the loop, so
        // later listeners are not asked.
        if (selectionMode == 2) {
            val child: CategoryChild = contentItem.child!!
            when (child.categoryChildType()) {
                ChildType.FURNITURE -> {
                    // The first listener accepting the furniture makes it selectable
                    for (listener in listeners) {
                        if (listener.canSelectFurniture(furnitureItem, contentItem.child as Furniture, position)) {
                            return true
                        }
                    }
                    return false
                }
                ChildType.SERVER_CAPTURE -> {}
                else -> throw IllegalArgumentException("Unknown child category type")
            }
        } else {
            // Restricted rows act right away. Furniture goes through handleFurnitureTap, and a
            // server capture is sent to every listener.
            if (furnitureItem.isDatasheetRestricted()) {
                val child: CategoryChild = contentItem.child!!
                when (child.categoryChildType()) {
                    ChildType.FURNITURE -> {
                        handleFurnitureTap(furnitureItem, contentItem.child as Furniture, position)
                    }
                    ChildType.SERVER_CAPTURE -> {
                        val serverCapture = contentItem.child as ServerCapture
                        for (listener in listeners) {
                            listener.onServerCaptureSelected(furnitureItem, serverCapture)
                        }
                    }
                    else -> throw IllegalArgumentException("Unknown child category type")
                }
            } else {
                // This branch is reached only by furniture that has a datasheet with normal-size
                // cells, because isDatasheetRestricted is always true for server captures. Every
                // listener's canSelectFurniture is called, but the answers are discarded.
                val child: CategoryChild = contentItem.child!!
                when (child.categoryChildType()) {
                    ChildType.FURNITURE -> {
                        for (listener in listeners) {
                            listener.canSelectFurniture(furnitureItem, contentItem.child as Furniture, position)
                        }
                    }
                    ChildType.SERVER_CAPTURE -> {}
                    else -> throw IllegalArgumentException("Unknown child category type")
                }
            }
        }
        return false
    }

    /**
     * A long press on non-room furniture sends onFurnitureRemoved to every listener. Rooms, server
     * captures and footer rows do nothing.
     */
    override fun onListItemLongClick(item: FurnitureItem, position: Int) {
        val furnitureItem = item as FurnitureItem
        val contentItem: ContentItem = furnitureItem.content!! as ContentItem
        if (contentItem.contentType !== ContentType.CATEGORY_CHILD) {
            return
        }
        val child: CategoryChild = contentItem.child!!
        when (child.categoryChildType()) {
            ChildType.FURNITURE -> if (!(contentItem.child as Furniture).isRoom()) {
                for (listener in listeners) {
                    listener.onFurnitureRemoved(furnitureItem, contentItem.child as Furniture)
                }
            }
            ChildType.SERVER_CAPTURE -> {}
            else -> throw IllegalArgumentException("Unknown child category type")
        }
    }

    /**
     * Three outcomes. A room that cannot be displayed shows a generic error that is not sent to
     * the server. Displayable furniture goes to onFurnitureAction on each listener. A non-room
     * that cannot be displayed is silently ignored.
     */
    fun handleFurnitureTap(item: FurnitureItem, furniture: Furniture, position: Int) {
        if (furniture.isRoom() && !furniture.isDisplayable()) {
            val context: Context = requireContext()

            // The report is marked displayed and its state has sendToServer set to false, so only
            // the user sees this error.
            errorHandler.handle(
                ErrorReport.displayed(
                    RuntimeException(
                        context.getFlavorString(R.string.error_generic
                        )
                    )
                ).state.apply { sendToServer = false })
            return
        }
        if (furniture.isDisplayable()) {
            for (listener in listeners) {
                listener.onFurnitureAction(item, furniture)
            }
        }
    }

    fun createItem(item: CategoryChild): FurnitureItem {
        return FurnitureItem(item)
    }

    /**
     * The declaration order is also the sort order used by ContentItem.compareTo. Category
     * children sort before footer links, which sort before footer texts. Reordering the constants
     * changes list order.
     */
    enum class ContentType {
        CATEGORY_CHILD,
        FOOTER_LINK,
        FOOTER_TEXT
    }

    /**
     * Holds the photo loader for a server capture row. It is built on first bind and reused until
     * the item's cache is cleared.
     */
    class PhotoLoadHolder {
        var loader: Consumer<TalrerelImageView>? = null
    }

    /**
     * Callbacks the adapter raises from clicks, long clicks, footer buttons and the bookmark and
     * visualize buttons. canSelectFurniture's answer matters only in selection mode 2.
     */
    interface FurnitureItemListener {
        fun onFurnitureAction(item: FurnitureItem, furniture: Furniture)
        fun onFurnitureVisualize(item: FurnitureItem, furniture: Furniture, position: Int)
        fun onFurnitureRemoved(item: FurnitureItem, furniture: Furniture)
        fun onServerCaptureSelected(item: FurnitureItem, serverCapture: ServerCapture)
        fun onFooterLinkClicked(link: String)
        fun canSelectFurniture(item: FurnitureItem, furniture: Furniture, position: Int): Boolean
    }

    /**
     * Bind results for one furniture row, computed once and reused on later binds. symbols, the
     * dimensions, the max load and the description are filled only for non-room furniture when
     * extended cells are on. Bind reads them only under those same conditions, which keeps the
     * lateinit symbols from being read unset.
     */
    class FurnitureItemState {
        var priceText: String? = null
        lateinit var symbols: List<String>
        var dimensionX: String? = null
        var dimensionY: String? = null
        var dimensionZ: String? = null
        var maxLoad: String? = null
        var maxLoadTitle: String? = null
        var description: String? = null
        var photo: String? = null
        var photoLoader: Consumer<TalrerelImageView>? = null
        var salesCoefficient: Int? = null
        var highlighted = false
        var bookmarked = false
    }

    /**
     * Fields are assigned only for views that exist under the row's content type and the adapter's
     * flags. For example, priceExtended exists only with extended furniture cells. Reading any
     * other field throws UninitializedPropertyAccessException.
     */
    inner class ItemViewHolder : BaseViewHolder {
        lateinit var thumbnail: TalrerelImageView
        lateinit var label: TalrerelTextView
        lateinit var highlight: TalrerelTextView
        lateinit var salesCoefficient: TalrerelImageView
        lateinit var button: TalrerelButton
        lateinit var price: TextView
        lateinit var priceExtended: TextView
        lateinit var symbols: ViewGroup
        lateinit var maxLoadTitle: TextView
        lateinit var maxLoadValue: TextView
        lateinit var xLabel: TextView
        lateinit var xValue: TextView
        lateinit var yLabel: TextView
        lateinit var yValue: TextView
        lateinit var zLabel: TextView
        lateinit var zValue: TextView
        lateinit var description: TextView
        lateinit var descriptionDivider: View
        lateinit var symbolsDivider: View
        lateinit var bookmark: BookmarkImageView
        lateinit var visualize: View
        lateinit var detailsContainer: View

        /**
         * Leaves every view field unassigned, so a holder made this way cannot be bound as a
         * content row.
         */
        constructor(itemView: View, adapter: ExpandableAdapter<*>) : super(itemView, adapter)

        constructor(
            itemView: View,
            contentType: ContentType,
            type: ChildType?,
            adapter: ExpandableAdapter<*>
        ) : super(itemView, adapter) {
            when (contentType) {
                ContentType.CATEGORY_CHILD -> {
                    // The cell size along the scroll axis, chosen by smallCells.
                    val itemHeight: Int = itemView.resources.getDimensionPixelOffset(
                        if (smallCells) R.dimen.categorychild_recyclers_item_height_small else R.dimen.categorychild_recyclers_item_height
                    )
                    if (horizontal) {
                        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. A horizontal list uses
                        // itemHeight as the cell width, while a vertical list uses it as the
                        // height.
                        itemView.getLayoutParams().height = -1
                        itemView.getLayoutParams().width = itemHeight
                    } else {
                        itemView.getLayoutParams().height = itemHeight
                        itemView.getLayoutParams().width = -1
                    }
                    when (type) {
                        ChildType.FURNITURE -> {
                            thumbnail = itemView.findViewById(R.id.item_furniture_background)
                            highlight = itemView.findViewById(R.id.item_furniture_highlight)
                            // The word is uppercased with Locale.ENGLISH so that case mapping does
                            // not depend on the device locale.
                            highlight.setText(
                                requireContext().getFlavorString(R.string.highlighted_product_word
                                )
                                    .uppercase(Locale.ENGLISH)
                            )
                            salesCoefficient =
                                itemView.findViewById(R.id.item_furniture_sales_coefficient)
                            label = itemView.findViewById(R.id.item_furniture_name)
                            price = itemView.findViewById(R.id.item_furniture_price_new)
                            val selection: ImageView? = itemView.findViewById(R.id.item_selection)
                            // When unavailable rows are dimmed, the selection image is removed
                            // from its parent, so cells built while the flag is set never show it.
                            if (selection != null && dimUnavailable) {
                                (selection.getParent() as ViewGroup).removeView(selection)
                            }
                            // These lookups must match the button bar that
                            // createViewHolderInternal adds under the same flag.
                            if (buttonBarEnabled) {
                                bookmark = itemView.findViewById(R.id.item_furniture_bookmark)
                                visualize = itemView.findViewById(R.id.item_furniture_visualize)
                            }
                            // These ids come from item_furniture_details, which is added only when
                            // extendedCells is true.
                            if (extendedCells) {
                                detailsContainer = itemView.findViewById(R.id.item_furniture_details_container)
                                priceExtended = itemView.findViewById(R.id.item_furniture_price_extended)
                                symbols = itemView.findViewById(R.id.item_furniture_symbols)
                                maxLoadTitle = itemView.findViewById(R.id.item_furniture_max_load)
                                maxLoadValue = itemView.findViewById(R.id.item_furniture_max_load_value)
                                xValue = itemView.findViewById(R.id.item_furniture_x_value)
                                yValue = itemView.findViewById(R.id.item_furniture_y_value)
                                zValue = itemView.findViewById(R.id.item_furniture_z_value)
                                description = itemView.findViewById(R.id.item_furniture_description)
                                descriptionDivider =
                                    itemView.findViewById(R.id.item_furniture_description_divider)
                                symbolsDivider =
                                    itemView.findViewById(R.id.item_furniture_symbols_divider)
                                xLabel = itemView.findViewById(R.id.item_furniture_x)
                                yLabel = itemView.findViewById(R.id.item_furniture_y)
                                zLabel = itemView.findViewById(R.id.item_furniture_z)
                            }
                            // The label views exist only with extended cells. The guards skip
                            // setting text otherwise, when the adapter's labels would be empty
                            // anyway.
                            if (::xLabel.isInitialized) {
                                xLabel.setText(this@FurnitureAdapter.xLabel)
                            }
                            if (::yLabel.isInitialized) {
                                yLabel.setText(this@FurnitureAdapter.yLabel)
                            }
                            if (::zLabel.isInitialized) {
                                zLabel.setText(this@FurnitureAdapter.zLabel)
                            }
                        }
                        ChildType.SERVER_CAPTURE -> {
                            thumbnail =
                                itemView.findViewById(R.id.item_servercapture_background)
                            label = itemView.findViewById(R.id.item_servercapture_name)
                        }
                        else -> throw IllegalArgumentException("Unknown category child type")
                    }
                    // Small cells center and shrink the name label for both furniture and server
                    // capture rows.
                    if (smallCells) {
                        label.setGravity(Gravity.CENTER)
                        label.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, requireContext().getResources()
                                .getDimensionPixelOffset(R.dimen.text_smaller).toFloat()
                        )
                    }
                }
                // Footer rows wrap their content along the scroll axis and fill the cross axis.
                ContentType.FOOTER_LINK -> {
                    if (horizontal) {
                        itemView.getLayoutParams().height = -1
                        itemView.getLayoutParams().width = -2
                    } else {
                        itemView.getLayoutParams().height = -2
                        itemView.getLayoutParams().width = -1
                    }
                    label = itemView.findViewById(R.id.utils_list_text)
                    button = itemView.findViewById(R.id.utils_list_button)
                }
                ContentType.FOOTER_TEXT -> {
                    if (horizontal) {
                        itemView.getLayoutParams().height = -1
                        itemView.getLayoutParams().width = -2
                    } else {
                        itemView.getLayoutParams().height = -2
                        itemView.getLayoutParams().width = -1
                    }
                    // The footer text layout's root view is the text view itself, so the root is
                    // cast rather than searched.
                    label = itemView as TalrerelTextView
                }
            }
        }
    }

    /**
     * Pool of symbol text views shared by all rows. Binding returns a row's old symbol views here
     * and takes from the front when it needs views.
     */
    class SymbolViewRecycler {
        var context: Context? = null
        val recycledViews = ArrayList<TextView>()
    }

    /**
     * Immutable payload of one row. Category rows use child, footer links use text, buttonText and
     * link, and footer texts use text.
     */
    class ContentItem(
        val contentType: ContentType,
        val text: String? = null,
        val buttonText: String? = null,
        val link: String? = null,
        val child: CategoryChild? = null
    ) : Comparable<ContentItem>, Serializable {
        /**
         * Orders first by content type, then by child for category rows, or by text for footers.
         * For example, a CATEGORY_CHILD compared with a FOOTER_TEXT gives a negative result no
         * matter what they hold. Footer rows must have non-null text, and category rows a non-null
         * child.
         */
        override fun compareTo(other: ContentItem): Int {
            var v = contentType.ordinal.compareTo(other.contentType.ordinal)
            if (v == 0) {
                when (contentType) {
                    ContentType.CATEGORY_CHILD -> {
                        v = child!!.compareTo(other.child)
                    }

                    ContentType.FOOTER_LINK, ContentType.FOOTER_TEXT -> {
                        v = text!!.compareTo(other.text!!)
                    }
                }
            }
            return v
        }

        /**
         * Compares only the content type and child. For two footer rows of the same type the child
         * is null on both, so they count as equal whatever their text.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is ContentItem) {
                return false
            } else if (other.contentType !== contentType) {
                return false
            } else if (other.child != child) {
                return false
            }
            return true
        }

        /**
         * Folds contentType and then child through combineHash, the same two fields equals
         * compares, so equal items hash alike.
         */
        override fun hashCode(): Int {
            var hash = 0
            hash = Extensions.combineHash(hash, contentType)
            hash = Extensions.combineHash(hash, child)
            return hash
        }
    }

    /**
     * One list row. It keeps its own cached bind state and photo loader, which survive rebinding
     * and are dropped when the adapter reports a pending position.
     */
    inner class FurnitureItem : BaseListItem<ContentItem, ItemViewHolder> {
        private var state: FurnitureItemState? = null
        private var photoHolder: PhotoLoadHolder? = null

        /**
         * Passes the flags straight to BaseListItem and creates no ContentItem here.
         */
        constructor(
            enabled: Boolean,
            autoRemoveItems: Int,
            autoRemoveContentTypes: Boolean
        ) : super(enabled, autoRemoveItems, autoRemoveContentTypes)

        constructor(text: String?, buttonText: String?, link: String?) : super(ContentItem(ContentType.FOOTER_LINK, text, buttonText, link))

        constructor(item: String?) : super(ContentItem(ContentType.FOOTER_TEXT, item))

        constructor(item: CategoryChild) : super(ContentItem(ContentType.CATEGORY_CHILD, child = item))

        /**
         * False only for furniture that has a datasheet when cells are not small; everything else
         * is restricted. For example, a server capture gives true, and furniture without a
         * datasheet gives true. Only category rows may call this, because child is dereferenced.
         */
        fun isDatasheetRestricted(): Boolean {
            val child: CategoryChild = (content!! as ContentItem).child!!
            when (child.categoryChildType()) {
                ChildType.FURNITURE -> {
                    val furniture = (content!! as ContentItem).child as Furniture
                    if (!smallCells && furniture.hasDatasheet()) {
                        return false
                    }
                }
                ChildType.SERVER_CAPTURE -> {}
                else -> throw IllegalArgumentException("Unknown child category type")
            }
            return true
        }

        /**
         * Caches the inflater from the first view's context on the adapter, so every item shares
         * it afterwards.
         */
        fun obtainInflater(view: View): LayoutInflater {
            if (!this@FurnitureAdapter::inflater.isInitialized) {
                this@FurnitureAdapter.inflater = LayoutInflater.from(view.getContext())
            }
            return this@FurnitureAdapter.inflater
        }

        /**
         * Server captures use the basic category layout, furniture uses the furniture base layout,
         * and each footer type has its own layout. An unknown child type throws.
         */
        override fun getLayoutResInternal(): Int {
            return when ((content!! as ContentItem).contentType) {
                ContentType.CATEGORY_CHILD -> {
                    val child: CategoryChild = (content!! as ContentItem).child!!
                    when (child.categoryChildType()) {
                        ChildType.SERVER_CAPTURE -> R.layout.item_categorychild_basic
                        ChildType.FURNITURE -> R.layout.item_furniture_base
                        else -> throw IllegalArgumentException(
                            "Unsupported child type : " + (content!! as ContentItem).child!!.categoryChildType()
                        )
                    }
                }
                ContentType.FOOTER_LINK -> R.layout.utils_list_footer_button
                ContentType.FOOTER_TEXT -> R.layout.utils_list_footer_text
            }
        }

        /**
         * Category cells get rounded, clipped corners. For furniture, optional views are added to
         * the inflated layout before the holder looks them up, so the holder's findViewById calls
         * depend on this code running first.
         */
        override fun createViewHolderInternal(adapter: ExpandableAdapter<*>, view: View): ItemViewHolder {
            return when ((content!! as ContentItem).contentType) {
                ContentType.CATEGORY_CHILD -> {
                    val child: CategoryChild = (content!! as ContentItem).child!!
                    val type: ChildType? = child.categoryChildType()
                    val cellsRounding = requireContext().getResources().getDimensionPixelOffset(R.dimen.cells_rounding).toFloat()
                    view.setOutlineProvider(RoundedOutlineProvider(cellsRounding))
                    view.setClipToOutline(true)
                    when (type) {
                        ChildType.FURNITURE -> {
                            val itemContainer: RelativeLayout =
                                view.findViewById(R.id.item_furniture_main_view)
                            val itemBase = itemContainer
                                .findViewById<RelativeLayout>(R.id.item_furniture_basic_view)
                            // Starts one past the basic view's index in the main container and
                            // moves up by one when the details view is added. The same counter is
                            // then used as the insertion index inside the basic view for the
                            // button bar.
                            var position = itemContainer.indexOfChild(itemBase) + 1
                            var params: RelativeLayout.LayoutParams
                            // The details view fills the cell height and is pinned to the end
                            // edge. Below, the basic view is set to sit before it.
                            if (extendedCells) {
                                val detailsView =
                                    obtainInflater(view).inflate(R.layout.item_furniture_details, itemContainer, false)
                                params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                                itemContainer.addView(detailsView, position, params)
                                position++
                            }
                            // Both branches place the background above the catalog footer. They
                            // differ only in where the indicators go.
                            val bgParams: RelativeLayout.LayoutParams = (view.findViewById<View>(R.id.item_furniture_background).getLayoutParams() as
                                RelativeLayout.LayoutParams)
                            val indParams: RelativeLayout.LayoutParams = (view.findViewById<View>(R.id.item_furniture_indicators).getLayoutParams() as
                                RelativeLayout.LayoutParams)
                            // With the button bar, the indicators move below the view with id
                            // item_furniture_buttons and lose their top alignment. Without it,
                            // they go back to the top and the BELOW rule is cleared. Each branch
                            // removes the rule the other branch adds.
                            if (buttonBarEnabled) {
                                bgParams.addRule(
                                    RelativeLayout.ABOVE,
                                    R.id.item_furniture_catalog_footer
                                )
                                val buttonBarView =
                                    obtainInflater(view)
                                        .inflate(R.layout.item_furniture_buttons_new_ui, itemContainer, false)
                                params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                params.addRule(RelativeLayout.ALIGN_PARENT_START)
                                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                                itemBase.addView(
                                    buttonBarView,
                                    position,
                                    params
                                )
                                indParams.addRule(RelativeLayout.BELOW, R.id.item_furniture_buttons)
                                indParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                            } else {
                                bgParams.addRule(
                                    RelativeLayout.ABOVE,
                                    R.id.item_furniture_catalog_footer
                                )
                                indParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                                indParams.removeRule(RelativeLayout.BELOW)
                            }
                            params = itemBase.getLayoutParams() as
                                RelativeLayout.LayoutParams
                            // Stops the basic view at the start edge of the details panel so the
                            // two do not overlap.
                            if (extendedCells) {
                                params.addRule(RelativeLayout.START_OF, R.id.item_furniture_details)
                            }
                        }
                        ChildType.SERVER_CAPTURE -> {}
                        else -> throw IllegalArgumentException("Unknown category child type")
                    }
                    // Built after the layout changes above, so the holder finds the added details
                    // and button views.
                    ItemViewHolder(view, (content!! as ContentItem).contentType, type, adapter)
                }
                ContentType.FOOTER_LINK, ContentType.FOOTER_TEXT -> ItemViewHolder(view, (content!! as ContentItem).contentType, null, adapter)
                else -> throw IllegalArgumentException("Unknown category child content type")
            }
        }

        override fun createEmptyViewHolderInternal(adapter: ExpandableAdapter<*>, view: View): ItemViewHolder {
            return ItemViewHolder(view, adapter)
        }

        /**
         * Binds one row from its ContentItem. For furniture, it builds the cached state once, then
         * applies that state to the holder's views on every bind. Visibility and click listeners
         * are set on both branches of each condition, because a recycled holder may still show the
         * previous row's values.
         */
        override fun bindViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            holder: ItemViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            val itemHolder: ItemViewHolder = holder
            // Content is read from the adapter's item at this position, while the cache used below
            // is this item's own state and photoHolder.
            val furnitureItem: FurnitureItem = getItem(position)!! as FurnitureItem
            val contentItem: ContentItem = furnitureItem.content!! as ContentItem
            val context: Context = itemHolder.itemView.getContext()
            // When the adapter reports this position as pending, both caches are dropped. The
            // state and photo loader are then rebuilt from current data below.
            if (this@FurnitureAdapter.consumePendingPosition(position)) {
                state = null
                photoHolder = null
            }
            when (contentItem.contentType) {
                ContentType.CATEGORY_CHILD -> {
                    val categoryChild: CategoryChild = contentItem.child!!
                    when (categoryChild.categoryChildType()) {
                        ChildType.SERVER_CAPTURE -> {
                            // The loader captures the photo URL at creation time. It is reused on
                            // later binds until the cache is cleared.
                            if (photoHolder == null) {
                                photoHolder = PhotoLoadHolder()
                                val photoUrl = categoryChild.mainPhoto()
                                photoHolder!!.loader = Consumer<TalrerelImageView> { view ->
                                    Glide.with(view).load(photoUrl).apply(glideOptionsByStyle[photoStyle]!!).into(view)
                                }
                            }
                            photoHolder!!.loader!!.call(itemHolder.thumbnail)
                            itemHolder.label.setText(categoryChild.name())
                        }
                        ChildType.FURNITURE -> {
                            val furniture = contentItem.child as Furniture
                            var itemState = state
                            // State is computed only when there is no cached state, so the price,
                            // photo choice, bookmark flag and details reflect the data at that
                            // moment.
                            if (itemState == null) {
                                val newState = FurnitureItemState()
                                val priceString: String? =
                                    FurniturePrices.priceAsString(furniture)
                                // A trailing asterisk marks the price. For example, a price string
                                // "120" becomes "120*", and a missing price leaves the text null,
                                // which hides the price views.
                                newState.priceText = if (priceString != null) "$priceString*" else null
                                newState.photo = if (showSchematics) furniture.schematicPhoto() else furniture.mainPhoto()
                                // The loader reads newState.photo when it runs, and it runs only
                                // after the null check on photo below.
                                newState.photoLoader = Consumer<TalrerelImageView> { view ->
                                    Glide.with(view).load(newState.photo).apply(glideOptionsByStyle[photoStyle]!!).into(view)
                                }
                                // The bookmark flag is read from storage only when the state is
                                // built. Later bookmark changes show only after the cache is
                                // cleared.
                                if (buttonBarEnabled) {
                                    newState.bookmarked =
                                        StorageHolder.bookmarkStorage.contains(furniture.id())
                                }
                                // Each missing dimension is shown as "-", and so is a missing max
                                // load. Rooms skip this block, and bind hides their details panel.
                                if (extendedCells && !furniture.isRoom()) {
                                    newState.symbols = furniture.symbolsAsList()
                                    val temp =
                                        furniture.getDimensionAsString(Dimension.X, false)
                                    newState.dimensionX = if (temp != null) temp else "-"
                                    val temp_0 =
                                        furniture.getDimensionAsString(Dimension.Y, false)
                                    newState.dimensionY = if (temp_0 != null) temp_0 else "-"
                                    val temp_1 =
                                        furniture.getDimensionAsString(Dimension.Z, false)
                                    newState.dimensionZ = if (temp_1 != null) temp_1 else "-"
                                    newState.maxLoad = if (furniture.hasMaxLoad()) furniture.maxLoadAsString(
                                        false
                                    ) else "-"
                                    newState.maxLoadTitle = furniture.maxLoadShortTitleAsString()
                                    newState.description = furniture.shortDescription()
                                }
                                newState.salesCoefficient =
                                    SalesMode.colorForSales(
                                        requireContext(),
                                        furniture.displayedSalesCoefficient()
                                    )
                                newState.highlighted = furniture.isHighlighted()
                                state = newState
                                itemState = newState
                            }
                            // With a photo, the background is cleared (padding kept) and Glide
                            // loads into the thumbnail. Without one, the cell gets the background
                            // color and the no-photo drawable.
                            if (itemState.photo != null) {
                                ViewStyleHelper.setBackgroundKeepPadding(itemHolder.thumbnail, null)
                                itemState.photoLoader!!.call(itemHolder.thumbnail)
                            } else {
                                itemHolder.thumbnail.setBackgroundColor(context.getColorCompat(R.color.background))
                                itemHolder.thumbnail.setImageResource(R.drawable.placeholder_no_photo)
                            }
                            itemHolder.highlight.setVisibility(if (itemState.highlighted) View.VISIBLE else View.GONE)
                            SalesMode.applyTint(itemHolder.salesCoefficient, itemState.salesCoefficient)
                            itemHolder.label.setText(furniture.name())
                            // The compact price shows only without extended cells. Extended cells
                            // show the price in priceExtended instead.
                            if (itemState.priceText != null && !extendedCells) {
                                itemHolder.price.setVisibility(View.VISIBLE)
                                itemHolder.price.setText(itemState.priceText)
                            } else {
                                itemHolder.price.setVisibility(View.GONE)
                            }
                            // The bookmark button needs the enable_bookmarks resource and a
                            // non-room item, and its click goes to notifyListeners. The visualize
                            // button needs an unrestricted, displayable item, and its click goes
                            // through handleFurnitureTap. Hidden buttons get a null listener so a
                            // recycled holder does not keep the old row's handler.
                            if (buttonBarEnabled) {
                                val showBookmark =
                                    context.getResources().getBoolean(R.bool.enable_bookmarks) && !furniture.isRoom()
                                val showVisualize = !isDatasheetRestricted() && furniture.isDisplayable()
                                itemHolder.bookmark.setVisibility(if (showBookmark) View.VISIBLE else View.GONE)
                                itemHolder.bookmark.setOnClickListener(
                                    if (showBookmark) View.OnClickListener {
                                        notifyListeners(this@FurnitureItem, furniture, position)
                                    } else null
                                )
                                itemHolder.bookmark.bookmarked = itemState.bookmarked
                                itemHolder.visualize.setVisibility(if (showVisualize) View.VISIBLE else View.GONE)
                                itemHolder.visualize.setOnClickListener(
                                    if (showVisualize) View.OnClickListener {
                                        handleFurnitureTap(this@FurnitureItem, furniture, position)
                                    } else null
                                )
                            }
                            if (extendedCells) {
                                // Rooms hide the whole details panel, so the cached symbols, which
                                // are never set for rooms, are not read.
                                if (furniture.isRoom()) {
                                    itemHolder.detailsContainer.setVisibility(View.GONE)
                                } else {
                                    itemHolder.detailsContainer.setVisibility(View.VISIBLE)
                                    val hasSymbols = itemState.symbols.isNotEmpty()
                                    val hasPrice = itemState.priceText != null
                                    val hasDescription = itemState.description != null
                                    itemHolder.priceExtended.setVisibility(if (hasPrice) View.VISIBLE else View.GONE)
                                    itemHolder.priceExtended.setText(itemState.priceText)
                                    itemHolder.symbols.setVisibility(if (hasSymbols) View.VISIBLE else View.GONE)
                                    itemHolder.symbolsDivider.setVisibility(if (hasSymbols) View.VISIBLE else View.GONE)
                                    // Give the current symbol views back to the pool before rebuilding them
                                    val symbolsGroup = itemHolder.symbols
                                    // All current symbol views go to the pool before rebuilding.
                                    // For example, if a row with three symbols is rebound to one
                                    // symbol, three views are pooled, one is taken back and two
                                    // remain for other rows.
                                    for (index in symbolsGroup.getChildCount() - 1 downTo 0) {
                                        symbolViewPool.recycledViews.add(symbolsGroup.getChildAt(index) as TextView)
                                    }
                                    symbolsGroup.removeAllViews()
                                    if (hasSymbols) {
                                        for (symbol in itemState.symbols) {
                                            val font = symbolsFont
                                            val symbolView: TextView
                                            // A new view is inflated from the pool's context only
                                            // when the pool is empty. Text size follows
                                            // smallCells, and the symbols font is applied only at
                                            // creation, since pooled views come from this same
                                            // path.
                                            if (symbolViewPool.recycledViews.isEmpty()) {
                                                val newView = LayoutInflater.from(symbolViewPool.context)
                                                    .inflate(R.layout.item_furniture_symbol, itemHolder.symbols, false) as TalrerelTextView
                                                symbolView = newView
                                                if (smallCells) {
                                                    newView.setTextSize(
                                                        TypedValue.COMPLEX_UNIT_PX, symbolViewPool.context!!.getResources()
                                                            .getDimensionPixelOffset(R.dimen.text_furniture_symbols_small).toFloat()
                                                    )
                                                } else {
                                                    newView.setTextSize(
                                                        TypedValue.COMPLEX_UNIT_PX, symbolViewPool.context!!.getResources()
                                                            .getDimensionPixelOffset(R.dimen.text_furniture_symbols).toFloat()
                                                    )
                                                }
                                                if (font != null) {
                                                    newView.setFont(font)
                                                }
                                            } else {
                                                // Takes from the front of the pool, which holds the
                                                // views added earliest.
                                                symbolView = symbolViewPool.recycledViews.removeAt(0)
                                            }
                                            symbolView.setText(symbol)
                                            itemHolder.symbols.addView(symbolView)
                                        }
                                    }
                                    itemHolder.xValue.setText(itemState.dimensionX)
                                    itemHolder.yValue.setText(itemState.dimensionY)
                                    itemHolder.zValue.setText(itemState.dimensionZ)
                                    itemHolder.maxLoadValue.setText(itemState.maxLoad)
                                    itemHolder.maxLoadTitle.setText(itemState.maxLoadTitle)
                                    itemHolder.description
                                        .setVisibility(if (hasDescription) View.VISIBLE else View.GONE)
                                    itemHolder.description.setText(itemState.description)
                                    itemHolder.descriptionDivider.setVisibility(
                                        (if (hasPrice && hasDescription) View.VISIBLE else View.GONE)
                                    )
                                    val priceParams =
                                        itemHolder.priceExtended
                                            .getLayoutParams() as RelativeLayout.LayoutParams
                                    val params = itemHolder.description
                                        .getLayoutParams() as RelativeLayout.LayoutParams
                                    // addRule with 0 removes a rule. Price only: the price is
                                    // centered and its end alignment is cleared. Description only:
                                    // the description is centered and its START_OF is cleared.
                                    // Both: centering is cleared, the description ends at the
                                    // divider and the price aligns to the end. With neither, the
                                    // rules are left as they were.
                                    if (hasPrice && !hasDescription) {
                                        priceParams.addRule(
                                            RelativeLayout.ALIGN_PARENT_END,
                                            0
                                        )
                                        priceParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                                    } else if (hasDescription && !hasPrice) {
                                        params.addRule(RelativeLayout.START_OF, 0)
                                        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                                    } else if (hasPrice && hasDescription) {
                                        priceParams.addRule(
                                            RelativeLayout.CENTER_HORIZONTAL,
                                            0
                                        )
                                        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0)
                                        params.addRule(
                                            RelativeLayout.START_OF,
                                            R.id.item_furniture_description_divider
                                        )
                                        priceParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                                    }
                                }
                            }
                        }
                        else -> throw IllegalArgumentException("Unknown category child type")
                    }
                    // Rows the adapter reports as disabled fade their thumbnail and label to 30%
                    // alpha, and enabled rows are reset to full opacity.
                    if (dimUnavailable) {
                        val alpha = if (this@FurnitureAdapter.isEnabled(position)) 1.0F else 0.3F
                        itemHolder.thumbnail.setAlpha(alpha)
                        itemHolder.label.setAlpha(alpha)
                    }
                }
                // A footer link needs non-null text, button text and link. Its button passes the
                // link to onFooterLinkClicked on every listener.
                ContentType.FOOTER_LINK -> {
                    itemHolder.label.setText(contentItem.text!!)
                    itemHolder.button.setText(contentItem.buttonText!!)
                    itemHolder.button.setOnClickListener {
                        for (listener in listeners) {
                            listener.onFooterLinkClicked(contentItem.link!!)
                        }
                    }
                }
                // Footer text only sets the label, which is the root text view; text must be
                // non-null.
                ContentType.FOOTER_TEXT -> {
                    itemHolder.label.setText(contentItem.text!!)
                }
            }
        }
    }
}
