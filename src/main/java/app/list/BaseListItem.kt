package app.list

import android.view.View
import android.view.ViewGroup.LayoutParams
import androidx.recyclerview.widget.RecyclerView
import app.list.ListItem.ItemType
import app.util.DateUtils.combineHash
import app.util.DateUtils.equalsNullable
import ui.adapter.ExpandableAdapter
import com.talrerel.quadenix.android.acova.R
import sections.AbstractItem
import ui.adapter.ChooserItemData

/**
 * [ListItem] Implementation to be extended when implementing List Elements.
 *
 *
 * Regroups all the tools to manage different type of list elements in one adapter.
 *
 * @param RAW [Comparable] implementation.
 * @param VH  [ChooserItemData] implementation returning the viewHolder.
 */
abstract class BaseListItem<RAW, VH : ChooserItemData> : AbstractItem<VH>, ListItem<RAW, VH> where RAW : Comparable<RAW> {

    /* Private */
    val type: ItemType
    val content: RAW?
    private val specialItemSize: Int
    private val isHorizontalScroll: Boolean

    /**
     * Basic constructor for special types.
     *
     * @param isFooter If true it's a footer, else it's a header.
     */
    constructor(isFooter: Boolean, specialItemSize: Int, isHorizontalScroll: Boolean = false) : this(
        if (isFooter) ItemType.FOOTER else ItemType.HEADER,
        null,
        specialItemSize,
        isHorizontalScroll
    )

    /**
     * Basic constructor for object containing content.
     *
     * @param content the content of this object.
     */
    constructor(content: RAW?) : this(ItemType.OTHER, content, 0, false)

    /**
     * Headers and footers carry null content; only OTHER items hold content, which content() and
     * compareTo rely on.
     */
    private constructor(type: ItemType, content: RAW?, specialItemSize: Int, isHorizontalScroll: Boolean) {
        this.type = type
        this.content = content
        this.specialItemSize = specialItemSize
        this.isHorizontalScroll = isHorizontalScroll
        // Every item, whatever its type, starts neither draggable nor swipeable.
        isDraggable = false
        isSwipeable = false
    }

    /**
     * Headers and footers share fixed layouts; only content items ask the subclass for one.
     */
    final override fun getLayoutRes(): Int {
        return when (type) {
            ItemType.FOOTER -> R.layout.utils_list_footer
            ItemType.HEADER -> R.layout.utils_list_header
            ItemType.OTHER -> getLayoutResInternal()
        }
    }

    final override fun type(): ItemType {
        return type
    }

    /**
     * Throws NullPointerException for header and footer items, whose content is always null.
     */
    final override fun content(): RAW {
        return content!!
    }

    /**
     * isHorizontalScroll is not compared, so two headers of equal size but different scroll
     * direction are equal. A ClassCastException from the comparison counts as not equal.
     */
    final override fun equals(other: Any?): Boolean {
        try {
            if (other !is BaseListItem<*, *>) {
                return false
            } else if (!equalsNullable(type, other.type)) {
                return false
            } else if (!equalsNullable(content, other.content)) {
                return false
            }
            return equalsNullable(specialItemSize, other.specialItemSize)
        } catch (e: ClassCastException) {
            return false
        }
    }

    /**
     * Uses exactly the three fields equals compares, so equal items hash alike.
     */
    final override fun hashCode(): Int {
        var result = 0
        result = combineHash(result, type)
        result = combineHash(result, content)
        return combineHash(result, specialItemSize)
    }

    override fun createViewHolder(view: View, adapter: ExpandableAdapter<*>): RecyclerView.ViewHolder {
        return when (type) {
            ItemType.OTHER -> createViewHolderInternal(adapter, view)
            ItemType.FOOTER, ItemType.HEADER -> createEmptyViewHolderInternal(adapter, view)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun bindViewHolder(
        adapter: ExpandableAdapter<*>,
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<*>
    ) {
        // Erasure reduces this cast to a check against ChooserItemData, so a holder of the wrong ChooserItemData subtype
        // is not caught here.
        val itemHolder = holder as  /* Unchecked */ VH
        when (type) {
            ItemType.HEADER, ItemType.FOOTER -> {
                // The scroll axis gets specialItemSize and the cross axis fills the parent; e.g.
                // size 48 in a vertical list gives height 48 and width MATCH_PARENT.
                val params = itemHolder.itemView.layoutParams
                if (isHorizontalScroll) {
                    params.height = LayoutParams.MATCH_PARENT
                    params.width = specialItemSize
                } else {
                    params.height = specialItemSize
                    params.width = LayoutParams.MATCH_PARENT
                }
                // Assigning the params back makes the view request a new layout with the changed
                // size.
                itemHolder.itemView.layoutParams = params
            }
            ItemType.OTHER -> bindViewHolderInternal(adapter, itemHolder, position, payloads)
        }
    }

    /**
     * Headers sort first and footers last; OTHER items compare by content, and two headers or two
     * footers tie. E.g. [footer, b, header, a] sorts to [header, a, b, footer].
     */
    override fun compareTo(other: ListItem<RAW, VH>): Int {
        return if (this.type == other.type()) {
            if (this.type == ItemType.OTHER) {
                content().compareTo(other.content())
            } else 0
        } else if (this.type == ItemType.HEADER) {
            -1
        } else if (this.type == ItemType.FOOTER) {
            1
        } else if (other.type() == ItemType.HEADER) {
            1
        } else if (other.type() == ItemType.FOOTER) {
            -1
        } else 0
    }

    abstract fun getLayoutResInternal(): Int

    /**
     * Create a view holder instance.
     *
     * @param adapter the associated adapter.
     * @param itemView the itemView to use.
     *
     * @return A view holder instance.
     */
    abstract fun createViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): VH

    /**
     * Create a view holder instance to be displayed as header or footer.
     *
     * @param adapter the associated adapter.
     * @param view the itemView to use.
     *
     * @return A view holder instance.
     */
    abstract fun createEmptyViewHolderInternal(adapter: ExpandableAdapter<*>, view: View): VH

    /**
     * Bind the view holder.
     *
     * @param adapter the associated adapter.
     * @param itemHolder the view holder being displayed.
     * @param position the view holder's new position.
     * @param payloads the view holder's payloads.
     */
    abstract fun bindViewHolderInternal(
        adapter: ExpandableAdapter<*>,
        itemHolder: VH,
        position: Int,
        payloads: List<*>
    )
}
