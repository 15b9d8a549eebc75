/*
 * Shows categories in a sectioned list as header rows and cells. Their layout, size, background,
 * subtitle and photo follow a CellStyle and HeaderStyle chosen at construction. On first bind,
 * each item calls resolveCellState, which builds a CellState holding an image loader and a sales
 * tint resource and stores it on the item, so later binds reuse it instead of recomputing photo
 * paths and styles. The companion keeps Glide options per ScaleType and a cache of photo styles
 * per catalog id, both shared by all adapters, and each new adapter clears that cache. Clicks on
 * categories with no children go to every registered CategoryListener.
 */
package com.talrerel.quadenix.android.adapters

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.util.ApiMapping
import ui.adapter.ChooserItemData
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.core.model.objects.server.Category
import app.data.row.DataLayerRegistry
import ui.adapter.ExpandableAdapter
import app.files.FileCache
import app.gallery.CategoryImageStyler
import app.gallery.CategoryPhotoLoader
import ui.adapter.ChooserItemData as BaseViewHolder
import com.bumptech.glide.request.RequestOptions as PhotoOptions
import app.list.GenericListItem
import app.list.ListItem
import app.list.SimpleContentItem
import listeners.CategoryListener
import app.util.ScaleType
import sales.colors.SalesMode
import app.adapter.SectionedAdapter
import app.deeplink.GlideUtils
import app.deeplink.RoundedOutlineProvider
import app.deeplink.TypefaceUtils

/**
 * Adapter to display [Category] in the adapter.
 */
class CategoryAdapter(context: Fragment, defaultCellStyle: CellStyle, headerStyle: HeaderStyle, mPhotoStyle: ScaleType, assetPaths: List<String>, horizontal: Boolean) : SectionedAdapter<ListItem<Category, out ChooserItemData>>(context) {
    /**
     * Receivers notified by onListItemClick; being a HashSet, it ignores duplicate registrations
     * and gives no fixed call order.
     */
    val listeners = HashSet<CategoryListener>()
    /**
     * Kept apart from cellStyle so the style given at construction stays readable after cellStyle
     * is reassigned.
     */
    val defaultCellStyle: CellStyle
    private val headerStyle: HeaderStyle
    private val photoStyle: ScaleType

    /**
     * Asset paths used to display random photos when a category has none
     */
    private val assetPaths: List<String>
    val horizontal: Boolean
    /**
     * Read on every layout choice, view holder creation and bind, so a change only affects items
     * created or bound afterwards; a CellState already cached on an item is not rebuilt.
     */
    var cellStyle: CellStyle

    /** Rules for the category cells' look */
    enum class CellStyle(
            @DimenRes internal val heightDimen: Int,
            internal val minLines: Int,
            internal val hasBackground: Boolean,
            @ColorRes internal val backgroundColor: Int,
            internal val hasPhoto: Boolean,
            internal val hasSubtitle: Boolean) {
        /**
         * The minLines value of -1 is passed to the title as it stands for BASIC, SMALL and
         * NO_PHOTO; only the two TINY styles force two lines and turn the subtitle off.
         */
        BASIC(R.dimen.category_recyclers_item_height, -1, true, R.color.item_background, true, true),
        SMALL(R.dimen.category_recyclers_small_item_height, -1, true, R.color.item_background, true, true),
        NO_PHOTO(R.dimen.category_recyclers_no_photo_item_height, -1, true, R.color.item_background, false, true),
        /**
         * TINY_PHOTO reuses the item_category layout but clears the text container background,
         * while TINY_SIDE_PHOTO has its own layout and a grey background.
         */
        TINY_PHOTO(R.dimen.category_recyclers_tiny_item_height, 2, false, R.color.item_background, true, false), TINY_SIDE_PHOTO(R.dimen.category_recyclers_side_photo_item_height, 2, true, R.color.grey_200, true, false);
    }

    /** How the header of the adapter will look like */
    enum class HeaderStyle(internal val hasPhoto: Boolean) {
        /**
         * hasPhoto decides both the header layout and whether resolveCellState builds an image
         * loader for the header.
         */
        SIMPLE(false), WITH_PHOTO(true);

    }

    /** Data cached on our items through [CategoryStateHolder.setState] */
    class CellState {
        /**
         * Color resource from SalesMode.colorForSales, applied on each bind through applyTint.
         */
        var salesCoefficientRes: Int? = null

        /**
         * Has to be invoked when binding the view holder
         */
        var imageLoader: ((TalrerelImageView) -> Unit)? = null
    }

    /** Delegates exclusive to [Category] list items */
    interface CategoryStateHolder {
        /**
         * Lets resolveCellState read the category and cache state in the same way for both cells
         * and headers.
         */
        fun category(): Category

        fun state(): CellState?

        fun setState(state: CellState)
    }

    /** Generic list item for categories */
    inner class CategoryItem : GenericListItem<Category, CategoryViewHolder, CategoryHeader>, CategoryStateHolder {
        /**
         * Null until the first bind; afterwards it holds the state built by resolveCellState.
         */
        private var state: CellState? = null

        /**
         * Passes the footer, height and orientation flags to GenericListItem; no category is given
         * here.
         */
        constructor(isFooter: Boolean, height: Int, isHorizontal: Boolean) : super(isFooter, height, isHorizontal)
        constructor(category: Category, header: CategoryHeader?) : super(category, header)

        /**
         * The layout follows the adapter's current cellStyle; the when covers each CellStyle, so a
         * new style needs a branch here.
         */
        override fun getLayoutResInternal(): Int {
            return when (cellStyle) {
                CellStyle.BASIC, CellStyle.SMALL, CellStyle.TINY_PHOTO -> R.layout.item_category
                CellStyle.TINY_SIDE_PHOTO -> R.layout.item_category_side_photo
                CellStyle.NO_PHOTO -> R.layout.item_category_no_photo
            }
        }

        /**
         * Fills title, subtitle, text background, photo and sales tint from the cached CellState.
         * It requires the layout to have a title view, and a photo view whenever the style has a
         * photo.
         */
        override fun bindViewHolderInternal(adapter: ExpandableAdapter<*>, holder: CategoryViewHolder, i: Int, payloads: List<*>) {
            val cellState = resolveCellState(this@CategoryAdapter, this, i, false, cellStyle.hasPhoto)
            holder.title!!.text = content().name()
            holder.title.minLines = cellStyle.minLines
            // Layouts without a subtitle view skip this step; a null, empty or style-suppressed
            // subtitle is set to GONE so it takes no space.
            if (holder.subtitle != null) {
                val subtitle = content().subtitle()
                if (subtitle != null && subtitle.isNotEmpty() && cellStyle.hasSubtitle) {
                    holder.subtitle.visibility = View.VISIBLE
                    holder.subtitle.text = subtitle
                } else {
                    holder.subtitle.visibility = View.GONE
                }
            }
            val textContainer = holder.textContainer
            // The background is set or cleared on every bind because a recycled view keeps the
            // previous item's background.
            if (textContainer != null) if (cellStyle.hasBackground) textContainer.setBackgroundResource(cellStyle.backgroundColor) else textContainer.background = null
            if (cellStyle.hasPhoto) {
                // The loader built on first bind is reused, so the photo path and style are not
                // worked out again.
                cellState.imageLoader!!.invoke(holder.photoView!!)
            }
            SalesMode.Companion.applyTint(holder.salesCoefficientView, cellState.salesCoefficientRes)
        }

        override fun createEmptyViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): CategoryViewHolder {
            return CategoryViewHolder(itemView, adapter)
        }

        override fun category(): Category {
            return content()
        }

        override fun setState(state: CellState) {
            this.state = state
        }

        override fun state(): CellState? {
            return state
        }

        /**
         * Sizes the cell along the scrolling axis from heightDimen and clips it to rounded
         * corners. For example, with a size of 120 px, a horizontal cell is 120 px wide and as
         * tall as its parent, and a vertical cell is 120 px high and full width.
         */
        override fun createViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): CategoryViewHolder {
            // We set the required size
            val size = itemView.resources.getDimensionPixelOffset(cellStyle.heightDimen)
            if (horizontal) {
                // When in horizontal mode, we extend in height
                itemView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                itemView.layoutParams.width = size
            } else {
                itemView.layoutParams.height = size
                itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }

            // We set the rounded corners
            val cornerRadius = itemView.resources.getDimensionPixelOffset(R.dimen.cells_rounding).toFloat()
            // The outline together with clipToOutline makes the view's content clip to the rounded
            // shape.
            itemView.outlineProvider = RoundedOutlineProvider(cornerRadius)
            itemView.clipToOutline = true
            return CategoryViewHolder(itemView, adapter)
        }
    }

    /**
     * Header item for a category
     */
    inner class CategoryHeader(category: Category) : SimpleContentItem<Category, CategoryViewHolder>(category), CategoryStateHolder {
        private var cellState: CellState? = null
        override fun category(): Category {
            return content()
        }

        override fun createViewHolder(view: View, adapter: ExpandableAdapter<*>): RecyclerView.ViewHolder {
            return CategoryViewHolder(view, adapter)
        }

        /**
         * Sets the title only if the layout has one, and loads the photo only for WITH_PHOTO; the
         * state is built with isHeader set to true.
         */
        override fun bindViewHolder(adapter: ExpandableAdapter<*>, holder: RecyclerView.ViewHolder, i: Int, list: List<*>) {
            val viewHolder = holder as CategoryViewHolder
            val cellState = resolveCellState(this@CategoryAdapter, this, i, true, headerStyle.hasPhoto)
            if (viewHolder.title != null) viewHolder.title.text = content().name()

            // Image
            if (headerStyle.hasPhoto) cellState.imageLoader!!.invoke(viewHolder.photoView!!)
        }

        override fun getLayoutRes(): Int {
            return when (headerStyle) {
                HeaderStyle.SIMPLE -> R.layout.item_category_header
                HeaderStyle.WITH_PHOTO -> R.layout.item_category_header_withphoto
            }
        }

        override fun state(): CellState? {
            return cellState
        }

        override fun setState(state: CellState) {
            cellState = state
        }

    }

    /**
     * Only categories whose categoryChildren list is empty reach the listeners, and the method
     * returns false in every case.
     */
    override fun onListItemClick(item: ListItem<Category, out ChooserItemData>,
                                    position: Int): Boolean {
        if (item.content().categoryChildren().isEmpty()) {
            for (listener in listeners) listener.onCategoryClicked(item.content())
        }
        return false
    }

    /** View holder for category items  */
    class CategoryViewHolder(itemView: View, adapter: ExpandableAdapter<*>) : BaseViewHolder(itemView, adapter) {
        /**
         * The name of the Category
         */
        val title: TalrerelTextView?
        val subtitle: TextView?

        /**
         * The photo associated with the category
         */
        val photoView: TalrerelImageView?
        var textContainer: View?

        /**
         * The sales coefficient icon
         */
        val salesCoefficientView: TalrerelImageView?

        init {
            // findViewById returns null when a layout lacks a view, so each of these references
            // may be null depending on the layout used.
            title = itemView.findViewById(R.id.item_category_name)
            subtitle = itemView.findViewById(R.id.item_category_subtitle)
            salesCoefficientView = itemView.findViewById(R.id.item_category_sales_coefficient)
            photoView = itemView.findViewById(R.id.item_category_background)
            // Falls back to the whole item view, so background changes made in bind apply to the
            // root when there is no text container.
            textContainer = itemView.findViewById(R.id.item_category_text_container)
                ?: itemView
        }
    }

    /**
     * Clearing the shared style cache on each construction means catalog photo styles are read
     * again for every new adapter.
     */
    init {
        this.defaultCellStyle = defaultCellStyle
        cellStyle = defaultCellStyle
        this.headerStyle = headerStyle
        this.photoStyle = mPhotoStyle
        this.assetPaths = assetPaths
        this.horizontal = horizontal
        showAllHeaders()
        stylesByCatalogId.clear()
    }

    companion object {
        /**
         * Glide styles for category options according to styles
         */
        @JvmStatic
        val GLIDE_OPTIONS = HashMap<ScaleType, PhotoOptions>()

        /**
         * Static cache keyed by catalog id and shared across adapter instances; resolveCellState
         * fills it lazily.
         */
        @SuppressLint("UseSparseArrays")
        private val stylesByCatalogId = HashMap<Long, ScaleType>()
        /**
         * Returns the holder's cached CellState, or builds and stores one on first use. When
         * photos load, a category photo with a non-empty url gives a local or remote path. A
         * category with no photo takes a bundled asset picked by position: with 3 asset paths,
         * position 7 picks index 1. With no path, CategoryImageStyler is used; otherwise
         * CategoryPhotoLoader gets the path and a style.
         */
        fun resolveCellState(adapter: CategoryAdapter, stateHolder: CategoryStateHolder, i: Int, isHeader: Boolean, loadsPhoto: Boolean): CellState {
            var cellState = stateHolder.state()
            if (cellState == null) {
                // True only for non-header items whose cell style has a background; it is passed
                // to both kinds of loader.
                val hideBackgrounds = !isHeader && adapter.cellStyle.hasBackground
                val category = stateHolder.category()
                cellState = CellState()

                // Photos
                var path: String? = null
                if (loadsPhoto) {
                    val photo = category.photo()
                    if (photo != null) {
                        if (photo.url().isNotEmpty()) {
                            path = FileCache.localPathOrUrl(photo.asDocument())
                        }
                    } else if (adapter.assetPaths.isNotEmpty()) {
                        path = ApiMapping.toAssetUrl("file:///android_asset/",
                                StringBuilder("randomcategories/").append(adapter.assetPaths[i % adapter.assetPaths.size])
                                        .toString())
                    }
                    if (path == null) cellState.imageLoader = CategoryImageStyler(hideBackgrounds, adapter) else {
                        // PARENT_POLICY reads the style from catalog data once per catalog id and
                        // then takes it from stylesByCatalogId; any other style is used directly.
                        val style = if (adapter.photoStyle == ScaleType.PARENT_POLICY) {
                            if (stylesByCatalogId.containsKey(category.catalog().id)) stylesByCatalogId[category.catalog().id] else {
                                val style1 = DataLayerRegistry.catalogData.findById(category.id())!!.categoryPhotoStyle()
                                stylesByCatalogId[category.catalog().id] = style1!!
                                style1
                            }
                        } else {
                            adapter.photoStyle
                        }
                        cellState.imageLoader = CategoryPhotoLoader(adapter, path, style, hideBackgrounds)
                    }
                } else {
                    cellState.imageLoader = null
                }

                // Boosted
                cellState.salesCoefficientRes = SalesMode.Companion.colorForSales(adapter.requireContext(), category.displayedSalesCoefficient())
                // Storing the state means later binds skip the null branch, so resolution happens
                // once per item.
                stateHolder.setState(cellState)
            }
            return cellState
        }

        /**
         * Runs once when the companion is initialized, building options for every ScaleType with a
         * memory size multiplier, a placeholder and an error drawable.
         */
        init {
            // Static glide options by photo scale type
            for (scaleType in ScaleType.values()) {
                GLIDE_OPTIONS[scaleType] = (GlideUtils.getRequestOptions(scaleType).sizeMultiplier(TypefaceUtils.memoryScale)
                        .placeholder(R.drawable.placeholder_no_photo) as PhotoOptions)
                        .error(R.drawable.placeholder_photo_error)
            }
        }
    }
}
