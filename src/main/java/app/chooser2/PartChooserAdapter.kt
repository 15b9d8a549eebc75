/*
 * Builds a sectioned RecyclerView list of part chooser entries (section headers, parts and themes)
 * and notifies PartChooserItemListener objects when a part is picked or a delete button is tapped.
 * createItem wraps each PartChooserItem in a PartItemDelegate, which picks a layout, builds a
 * PartChooserViewHolder and binds it. The delegate caches price, loading step and photo loader in
 * an ItemState until consumePendingPosition reports its position. The adapter-wide flags compact,
 * roundMini, dimPhoto, dimText and itemSize are read each time a layout is chosen, a holder is
 * created or an item is bound. The companion object prepares Glide request options shared by all
 * instances.
 */
package app.chooser2

import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.caldaro.ProjectController.LoadingStep
import app.caldaro.ProjectController.LoadingStep.DONE
import app.caldaro.ProjectController.LoadingStep.DOWNLOADING
import app.caldaro.ProjectController.LoadingStep.ERROR
import app.caldaro.ProjectController.LoadingStep.LOADING_IN_3D
import app.adapter.SectionedAdapter
import app.configurator2.AppController
import app.deeplink.AnimationMode
import app.deeplink.RoundedOutlineProvider
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.deeplink.getFlavorString
import app.deeplink.GlideUtils.getRequestOptions
import ui.adapter.ChooserItemData as BaseViewHolder
import app.list.GenericListItem
import app.list.ListItem
import app.list.SimpleContentItem
import app.util.ScaleType
import ui.adapter.ChooserItemData
import com.bumptech.glide.request.RequestOptions
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem.PartChooserItemType.HEADER
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem.PartChooserItemType.PART_ITEM
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem.PartChooserItemType.THEME_ITEM
import listeners.PartChooserItemListener
import ui.adapter.ExpandableAdapter

/**
 * wideLayout is fixed at construction and decides header and item sizing in LayoutApplier as well
 * as how many lines a header title may use. context is passed to the base adapter and also read in
 * init for a boolean resource.
 */
class PartChooserAdapter(
    context: Fragment,
    private val configuration: Configuration,
    private val wideLayout: Boolean
) : SectionedAdapter<ListItem<PartChooserItem, out ChooserItemData>>(context) {

    /**
     * Reached from the delete button wired in bindViewHolderInternal. For part and theme items it
     * hands the content to every listener's onItemRemoved, and headers are ignored. It always
     * returns false. item must be non-null, since a null argument throws at the !! on the next
     * line.
     */
    override fun onListItemClick(item: ListItem<PartChooserItem, out ChooserItemData>?, position: Int): Boolean {
        val type = item!!.content().type()
        if (type == PART_ITEM || type == THEME_ITEM) {
            for (listener in listeners) {
                listener.onItemRemoved(item.content())
            }
        }
        return false
    }

    /**
     * Unlike removal, only PART_ITEM entries are reported, through onItemAdded; theme and header
     * items pass silently. position is not used.
     */
    fun notifyItemSelected(item: ListItem<PartChooserItem, out ChooserItemData>, position: Int) {
        val type = item.content().type()
        if (type == PART_ITEM) {
            for (listener in listeners) {
                listener.onItemAdded(item.content())
            }
        }
    }

    /**
     * A HashSet, so registering the same listener twice notifies it once, and the order in which
     * listeners are called is not defined.
     */
    val listeners: MutableSet<PartChooserItemListener> = HashSet()
    /**
     * Holders are expected to be bound in the mode they were created in. A holder built while
     * compact is true never looks up subtitle, price or loadingViewText, so binding it in full
     * mode would read unset fields.
     */
    var compact = false
    /**
     * Only consulted when compact is true, to choose the round mini layout over the square one.
     */
    var roundMini = false
    /**
     * dimPhoto and dimText make unselected part items translucent; see the alpha step in the part
     * binding.
     */
    var dimPhoto = false
    var dimText = false
    /**
     * Pixel size applied to both width and height of compact part items at bind time; null keeps
     * the size of the inflated layout.
     */
    var itemSize: Int? = null

    /**
     * The result is always a PartItemDelegate, whatever the content type, so an unsupported type
     * is only caught when the layout is resolved. header is passed unchanged to the
     * GenericListItem constructor.
     */
    fun createItem(
        content: PartChooserItem,
        header: HeaderDelegate?
    ): ListItem<PartChooserItem, out ChooserItemData> {
        return PartItemDelegate(content, header)
    }

    /**
     * Read once from a boolean resource in init. Together with selection and the part's removable
     * flag, it decides whether the delete button shows.
     */
    private var deleteEnabled: Boolean
    var photoStyle = ScaleType.FIT_CENTER

    init {
        // Read before showAllHeaders() so the flag is set before any binding can happen.
        deleteEnabled = context.resources.getBoolean(R.bool.enable_part_chooser_delete_button)
        showAllHeaders()
        configuration.furniture().catalog()
    }

    /**
     * Per-delegate cache of values computed on first bind, so price, loading step and photo loader
     * are not looked up again on every rebind. It is dropped when consumePendingPosition() reports
     * the position.
     */
    private class ItemState {
        /**
         * Built once per cached ItemState and then run on every bind to load the content photo
         * into the holder's image view.
         */
        var photoLoader: ((TalrerelImageView) -> Unit)? = null
        var priceText: String? = null
        var loadingStep: LoadingStep? = null
        var removable = false
        /**
         * True only when a loading item exists with a positive downloadCount. It picks between the
         * downloading and loading labels in updateLoadingState.
         */
        var downloading = false
        var mirrored = false
    }

    inner class PartItemDelegate : GenericListItem<PartChooserItem, ChooserItemData, HeaderDelegate> {
        /**
         * Null until the first bind of an item that carries a theme or part. It is reset to null
         * whenever consumePendingPosition(position) returns true, which forces the next bind to
         * recompute everything.
         */
        private var state: ItemState? = null

        constructor(position: Int, emptyLayout: Boolean) : super(true, position, emptyLayout)

        constructor(content: PartChooserItem, header: HeaderDelegate?) : super(content, header)

        /**
         * Headers always use the light header layout. Parts and themes use the full content layout
         * unless compact is set, in which case roundMini picks between the round and square mini
         * layouts. For example, compact=true with roundMini=false gives
         * item_part_chooser_content_mini. Any other type throws.
         */
        override fun getLayoutResInternal(): Int {
            return when (content().type()) {
                HEADER -> R.layout.item_part_chooser_header_light
                PART_ITEM, THEME_ITEM -> if (compact) {
                    if (roundMini) R.layout.item_part_chooser_content_mini_round else R.layout.item_part_chooser_content_mini
                } else R.layout.item_part_chooser_content
                else -> throw IllegalArgumentException("Unsupported part chooser item type")
            }
        }

        /**
         * Only full-size part and theme cells get a rounded outline with clipToOutline, so their
         * content is clipped to the cells_rounding_discreet radius. Compact and header views keep
         * their default outline.
         */
        override fun createViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): ChooserItemData {
            val type = content().type()
            if (!compact && (type == THEME_ITEM || type == PART_ITEM)) {
                val cornerRadius = itemView.resources.getDimensionPixelOffset(R.dimen.cells_rounding_discreet).toFloat()
                itemView.outlineProvider = RoundedOutlineProvider(cornerRadius)
                itemView.clipToOutline = true
            }
            return PartChooserViewHolder(itemView, type, adapter, wideLayout, compact)
        }

        /**
         * Uses the short constructor, which skips type-specific sizing and view lookup, so none of
         * the holder's lateinit views are set.
         */
        override fun createEmptyViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): ChooserItemData {
            return PartChooserViewHolder(itemView, adapter)
        }

        override fun bindViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            holder: ChooserItemData,
            position: Int,
            payloads: List<*>
        ) {
            holder as PartChooserViewHolder
            // The pending-position check runs before anything reads state, so a reported position
            // always gets a freshly computed price, loading step and photo loader on this bind.
            if (consumePendingPosition(position)) {
                state = null
            }
            val content = content()

            when (content.type()) {
                HEADER -> {
                    holder.title!!.setText(content.name())
                }
                THEME_ITEM -> {
                    // This local copy shadows the field. The cache is filled only when theme() is
                    // non-null and nothing is cached yet, and the lines after it read
                    // this.state!!, so a theme entry must carry a theme on the bind that fills the
                    // cache.
                    var state = state
                    val theme = content.theme()
                    if (theme != null && state == null) {
                        state = ItemState()
                        this.state = state
                        state.priceText = theme.priceAsStringForList()
                        val data = AppController.getInstance().data()
                        val loadingItem = data.findLoadingItem(configuration, content)
                        // If no loading item exists for this configuration and content, the item
                        // counts as DONE, which sends the loading view away. For example,
                        // loadingItem == null gives loadingStep DONE and downloading false.
                        state.loadingStep = if (loadingItem != null) loadingItem.step else LoadingStep.DONE
                        state.downloading = loadingItem != null && loadingItem.downloadCount > 0
                        val photo = content.photo()
                        state.photoLoader = PlainPhotoLoader(photo, this@PartChooserAdapter)
                    }
                    state = this.state!!
                    val themeItem = content.theme()!!

                    holder.title?.apply { text = themeItem.name() }

                    // Subtitle and price views exist only in full-size holders, so they are
                    // touched only when compact is false. A null subtitle or price hides its view
                    // with GONE, rather than leaving text from a recycled holder.
                    if (!compact) {
                    val subtitle = themeItem.subtitle()
                    if (subtitle != null) {
                        holder.subtitle!!.visibility = View.VISIBLE
                        holder.subtitle!!.text = subtitle
                    } else {
                        holder.subtitle!!.visibility = View.GONE
                    }
                    val priceText = state.priceText
                    if (priceText != null) {
                        holder.price.visibility = View.VISIBLE
                        holder.price.text = priceText
                    } else {
                        holder.price.visibility = View.GONE
                    }
                    }

                    // Runs on every bind, including cached ones, because a recycled holder's image
                    // view may still show another item's photo.
                    val loader = state.photoLoader
                    loader!!.invoke(holder.photo)
                    updateLoadingState(holder)
                }
                PART_ITEM -> {
                    var state = state
                    val part = content.part()
                    if (part != null && state == null) {
                        state = ItemState()
                        // Compact part cells show no price, so the price lookup is skipped and
                        // priceText stays null.
                        if (!compact){
                            state.priceText = part.priceAsStringForList()
                        }

                        val data = AppController.getInstance().data()
                        val loadingItem = data.findLoadingItem(configuration, content)
                        state.loadingStep = if (loadingItem != null) loadingItem.step else LoadingStep.DONE

                        state.downloading = loadingItem != null && loadingItem.downloadCount > 0
                        val photo = content.photo()
                        state.photoLoader = StyledPhotoLoader(photo, this@PartChooserAdapter)
                        state.mirrored = content.isPhotoMirrorNeeded
                        state.removable = part.isRemovable(true)
                        // Unlike in the theme branch, the cache is stored only after all of its
                        // fields are filled.
                        this.state = state
                    }

                    state = this.state!!

                    val partItem = content.part()!!

                    holder.title?.apply { text = partItem.name() }

                    if (!compact) {
                        val subtitle = partItem.subtitle()
                        if (subtitle != null) {
                            holder.subtitle!!.visibility = View.VISIBLE
                            holder.subtitle!!.text = subtitle
                        } else {
                            holder.subtitle!!.visibility = View.GONE
                        }

                        val priceText = state.priceText
                        if (priceText != null) {
                            holder.price.visibility = View.VISIBLE
                            holder.price.text = priceText
                        } else {
                            holder.price.visibility = View.GONE
                        }
                    } else {
                        // Copied to a local so the smart cast to Int holds. The layout params are
                        // changed in place, making the compact cell a square of itemSize pixels.
                        val itemSize = itemSize
                        if (itemSize != null) {
                            holder.itemView.layoutParams.width = itemSize
                            holder.itemView.layoutParams.height = itemSize
                        }
                    }

                    val loader = state.photoLoader
                    loader!!.invoke(holder.photo)
                    // A rotationY of 180 degrees shows the photo mirrored horizontally. Setting 0
                    // otherwise clears a flip left behind by a recycled holder.
                    holder.photo.rotationY = if (state.mirrored) 180f else 0f
                    val selected = isSelected(position)

                    // Selected items stay fully opaque and unselected ones drop to 0.3. For
                    // example, with only dimText set, an unselected part gets title and subtitle
                    // alpha 0.3 while the photo keeps whatever alpha it already had.
                    if (dimPhoto || dimText) {
                        val alpha = if (selected) 1f else 0.3f
                        if (dimText) {
                            holder.title?.alpha = alpha
                            holder.subtitle?.alpha = alpha
                        }
                        if (dimPhoto) {
                            holder.photo.alpha = alpha
                        }
                    }

                    // deleteButton is nullable, and the block is skipped when the layout has no
                    // such view. The button shows only when deleteEnabled is set, the item is
                    // selected and the part is removable. Otherwise its click listener is cleared,
                    // so a recycled holder cannot fire a removal for a previous item. A click
                    // passes the position captured during this bind.
                    holder.deleteButton?.apply {
                        val deleteButtonEnabled = deleteEnabled && selected && state.removable
                        visibility = if (deleteButtonEnabled) View.VISIBLE else View.GONE
                        if (deleteButtonEnabled) {
                            setOnClickListener {
                                onListItemClick(this@PartItemDelegate, position)
                            }
                        } else {
                            setOnClickListener(null)
                        }
                    }

                    updateLoadingState(holder)
                }
                else -> throw IllegalArgumentException("Unsupported part chooser item type")
            }
        }


        /**
         * Maps the cached loading step to a ViewAnimator transition. In compact mode, loading
         * steps fade in and DONE or ERROR fade out. In full mode, loading steps use
         * FROM_SIDE_VERTICAL with a label, and finished steps use TO_THE_TOP. It requires state to
         * be filled, so it is only called after a bind has built the cache.
         */
        fun updateLoadingState(holder: PartChooserViewHolder) {
            val targetState: Transition2
            if (compact) {
                when (state!!.loadingStep) {
                    DOWNLOADING, LOADING_IN_3D -> {
                        targetState = Transition2.ALPHA_IN
                    }
                    DONE, ERROR -> targetState = Transition2.ALPHA_OUT
                    else -> throw IllegalArgumentException("Unsuported loading step : " + state!!.loadingStep!!)
                }
            } else {
                val string: String?
                when (state!!.loadingStep) {
                    DOWNLOADING -> {
                        targetState = Transition2.FROM_SIDE_VERTICAL
                        val context = requireContext()
                        // The downloading label is shown only if a positive download count was
                        // seen; otherwise the step still reads as loading.
                        string = if (state!!.downloading) context.getFlavorString(R.string.downloading
                        ) else context.getFlavorString(R.string.loading)
                    }
                    LOADING_IN_3D -> {
                        targetState = Transition2.FROM_SIDE_VERTICAL
                        val context = requireContext()
                        string = context.getFlavorString(R.string.loading)
                    }
                    DONE, ERROR -> {
                        targetState = Transition2.TO_THE_TOP
                        // The current label is kept rather than cleared, so the text stays the
                        // same while the view animates away. A null text becomes an empty string.
                        string = if (holder.loadingViewText.text != null) holder.loadingViewText.text.toString() else ""
                    }
                    else -> throw IllegalArgumentException("Unsuported loading step : " + state!!.loadingStep!!)
                }
                holder.loadingViewText.text = string
            }
            // When the loading view is GONE, it is first put into the TO_THE_TOP state with
            // INSTANT timing, so the FROM_SIDE_VERTICAL animation that follows starts from that
            // state.
            if (targetState == Transition2.FROM_SIDE_VERTICAL && holder.loadingView.visibility == View.GONE) {
                val animator = ViewAnimator.create(holder.loadingView, Transition2.TO_THE_TOP)
                animator.setTiming(AnimationMode.INSTANT)
                animator.start()
            }
            ViewAnimator.create(holder.loadingView, targetState).start()
        }
    }

    /**
     * Delegate for section header rows. Its layout and bind methods accept only HEADER content and
     * throw IllegalArgumentException for any other type.
     */
    inner class HeaderDelegate(content: PartChooserItem) : SimpleContentItem<PartChooserItem, ChooserItemData>(content) {
        override fun getLayoutRes(): Int {
            if (content().type() == HEADER) {
                return R.layout.item_part_chooser_header_light
            }

            throw IllegalArgumentException("Unsupported part chooser item type")
        }

        /**
         * Any exception raised while building the holder is printed and turned into a null return
         * instead of propagating.
         */
        override fun createViewHolder(itemView: View, adapter: ExpandableAdapter<*>): RecyclerView.ViewHolder? {
            return try {
                PartChooserViewHolder(itemView, content().type(), adapter, wideLayout, compact)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        override fun bindViewHolder(
            adapter: ExpandableAdapter<*>,
            holder: RecyclerView.ViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            holder as PartChooserViewHolder
            if (content().type() == HEADER) {
                holder.title!!.setText(content().name())
            } else {
                throw IllegalArgumentException("Unsupported part chooser item type")
            }
        }
    }

    /**
     * The long constructor fills fields according to type. Headers get only title. Parts and
     * themes get title, photo, deleteButton and loadingView, plus subtitle, price and
     * loadingViewText only when not compact. Reading an unset lateinit field throws
     * UninitializedPropertyAccessException.
     */
    class PartChooserViewHolder : BaseViewHolder {
        var title: TextView? = null
        var subtitle: TextView? = null
        lateinit var price: TextView
        lateinit var photo: TalrerelImageView
        var deleteButton: View? = null
        lateinit var loadingView: View
        lateinit var loadingViewText: TextView

        constructor(itemView: View, adapter: ExpandableAdapter<*>) : super(itemView, adapter)

        /**
         * LAYOUT.applyLayout runs inside the super call, so the layout params are already sized
         * when the base class receives the view. The third argument is true only for headers.
         */
        constructor(
            itemView: View,
            type: PartChooserItem.PartChooserItemType,
            adapter: ExpandableAdapter<*>,
            wideLayout: Boolean,
            compact: Boolean
        ) : super(
            LAYOUT.applyLayout(itemView, type, wideLayout, compact),
            adapter,
            type == HEADER
        ) {

            when (type) {
                HEADER -> {
                    title = itemView.findViewById(R.id.item_part_chooser_title)
                    // In a wide layout, a header title may wrap to three lines and is capped at
                    // furniture_part_header_max_width; otherwise it is held to one line.
                    title!!.maxLines = if (wideLayout) 3 else 1

                    if (wideLayout) {
                        val maxWidth = title!!.resources.getDimensionPixelOffset(R.dimen.furniture_part_header_max_width)
                        title!!.maxWidth = maxWidth
                    }
                }
                THEME_ITEM, PART_ITEM -> {
                    title = itemView.findViewById(R.id.item_part_chooser_title)
                    if (!compact) {
                        subtitle = itemView.findViewById(R.id.item_part_chooser_subtitle)
                        price = itemView.findViewById(R.id.item_part_chooser_price)
                    }

                    photo = itemView.findViewById(R.id.item_chooser_photo)
                    deleteButton = itemView.findViewById(R.id.item_part_chooser_delete)
                    loadingView = itemView.findViewById(R.id.item_chooser_loading)
                    if (!compact) {
                        loadingViewText = loadingView.findViewById(R.id.item_chooser_loading_text)
                    }
                }
                else -> throw IllegalArgumentException("Unknown item type : $type")
            }
        }

        /**
         * Resizes the view's existing layout params, which must be non-null. A wide layout
         * stretches height to the parent and fixes width; a narrow one does the reverse. For
         * example, wideLayout=true for a part gives width part_chooser_item_size and height
         * MATCH_PARENT. Compact items are left as inflated and are sized by itemSize at bind time
         * instead.
         */
        private class LayoutApplier {
            fun applyLayout(
                itemView: View,
                type: PartChooserItem.PartChooserItemType,
                wideLayout: Boolean,
                compact: Boolean
            ): View {
                when (type) {
                    HEADER -> {
                        if (wideLayout) {
                            itemView.layoutParams.height = MATCH_PARENT
                            itemView.layoutParams.width = WRAP_CONTENT
                        } else {
                            itemView.layoutParams.height = WRAP_CONTENT
                            itemView.layoutParams.width = MATCH_PARENT
                        }
                    }
                    THEME_ITEM, PART_ITEM -> {
                        if (!compact) {
                            val itemSize =
                                itemView.resources.getDimensionPixelOffset(R.dimen.part_chooser_item_size)
                            if (wideLayout) {
                                itemView.layoutParams.height = MATCH_PARENT
                                itemView.layoutParams.width = itemSize

                            } else {
                                itemView.layoutParams.height = itemSize
                                itemView.layoutParams.width = MATCH_PARENT
                            }
                        }
                    }
                    else -> throw IllegalArgumentException("Unknown item type : $type")
                }
                return itemView
            }
        }

        companion object {
            /**
             * One stateless applier shared by all holders.
             */
            private val LAYOUT = LayoutApplier()
        }
    }

    companion object {
        /**
         * Filled in the companion init with one entry per ScaleType, in declaration order. Each
         * entry uses a 0.75 size multiplier, the no-photo placeholder and the error drawable.
         */
        val stylesCache = LinkedHashMap<ScaleType, RequestOptions>()
        val centerCropOptions: RequestOptions
        val circleOptions: RequestOptions

        init {
            // Circular options: center crop, then circle crop, with the same 0.75 multiplier and
            // placeholders as the cached styles.
            circleOptions = with(
                RequestOptions()
                    .centerCrop()
                    .sizeMultiplier(0.75f).placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
            ) {
                this.circleCrop()
            }

            for (scaleType in ScaleType.values()) {
                val options = getRequestOptions(scaleType)
                    .sizeMultiplier(0.75f).placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
                stylesCache[scaleType] = options
            }

            // Unlike the cached entries, these options have no size multiplier or placeholders
            // added here.
            centerCropOptions = getRequestOptions(ScaleType.CENTER_CROP)
        }
    }
}
