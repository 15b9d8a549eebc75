package app.list

import android.view.View
import android.view.ViewGroup.LayoutParams
import androidx.recyclerview.widget.RecyclerView
import app.list.ListItem.ItemType
import app.util.DateUtils.combineHash
import app.util.DateUtils.equalsNullable
import ui.adapter.ExpandableAdapter
import com.talrerel.quadenix.android.acova.R
import sections.AbstractSectionItem
import sections.HeaderItem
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
abstract class GenericListItem<RAW, VH, H : HeaderItem<*>> :
    AbstractSectionItem<VH, H>, ListItem<RAW, VH> where RAW : Comparable<RAW>, VH : ChooserItemData {

    private val type: ItemType
    /**
     * Public and mutable: assigning it changes this item's equals, hashCode and sort position, and
     * assigning null makes content() and compareTo throw.
     */
    var content: RAW?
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
        null,
        specialItemSize,
        isHorizontalScroll
    )

    /**
     * Basic constructor for object containing content.
     *
     * @param content the content of this object.
     */
    constructor(content: RAW, header: H?) : this(ItemType.OTHER, content, header, 0, false)

    /**
     * Header and footer items get null content and a null header passed to the superclass; only
     * OTHER items carry both.
     */
    private constructor(
        type: ItemType,
        content: RAW?,
        header: H?,
        specialItemSize: Int,
        isHorizontalScroll: Boolean = false
    ) : super(header) {
        this.type = type
        this.content = content
        this.specialItemSize = specialItemSize
        this.isHorizontalScroll = isHorizontalScroll
    }

    /**
     * Throws NullPointerException for header and footer items, or once content has been set to
     * null.
     */
    override fun content(): RAW {
        return content!!
    }

    override fun type(): ItemType {
        return type
    }

    override fun getLayoutRes(): Int {
        return when (type) {
            ItemType.FOOTER -> R.layout.utils_list_footer
            ItemType.HEADER -> R.layout.utils_list_header
            ItemType.OTHER -> getLayoutResInternal()
        }
    }

    abstract fun getLayoutResInternal(): Int

    /**
     * Only type and content are compared; specialItemSize and isHorizontalScroll are ignored, so
     * headers of different sizes are equal.
     */
    override fun equals(o: Any?): Boolean {
        try {
            if (o !is GenericListItem<*, *, *>) {
                return false
            }
            return if (!equalsNullable(type, o.type)) false else equalsNullable(content, o.content)
        } catch (e: ClassCastException) {
            return false
        }
    }

    /**
     * Uses the same two fields as equals, so equal items hash alike.
     */
    override fun hashCode(): Int {
        var result = 0
        result = combineHash(
            result, type
        )
        return combineHash(
            result, content
        )
    }

    /**
     * Headers and footers always get the subclass's empty holder, never the content holder.
     */
    override fun createViewHolder(view: View, adapter: ExpandableAdapter<*>): VH {
        return when (type) {
            ItemType.FOOTER, ItemType.HEADER -> createEmptyViewHolderInternal(adapter, view)
            ItemType.OTHER -> createViewHolderInternal(adapter, view)
        }
    }

    override fun bindViewHolder(
        adapter: ExpandableAdapter<*>,
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any?>
    ) {
        when (type) {
            ItemType.FOOTER, ItemType.HEADER -> {
                // The scroll axis gets specialItemSize and the cross axis fills the parent; e.g.
                // size 48 in a horizontal list gives width 48 and height MATCH_PARENT.
                val params = holder.itemView.layoutParams
                if (isHorizontalScroll) {
                    params.height = LayoutParams.MATCH_PARENT
                    params.width = specialItemSize
                } else {
                    params.height = specialItemSize
                    params.width = LayoutParams.MATCH_PARENT
                }
                // Assigning the params back makes the view request a new layout with the changed
                // size.
                holder.itemView.layoutParams = params
            }
            ItemType.OTHER -> @Suppress("UNCHECKED_CAST") bindViewHolderInternal(adapter, holder as VH, position, payloads)
        }
    }

    /**
     * Headers sort first and footers last; OTHER items compare by content, and two headers or two
     * footers tie. E.g. [footer, b, header, a] sorts to [header, a, b, footer].
     */
    override fun compareTo(other: ListItem<RAW, VH>): Int {
        return if (type == other.type()) {
            if (type == ItemType.OTHER) {
                val vhRAWComparable: RAW? = content
                // Reached only for OTHER items, but throws if content was later set to null.
                vhRAWComparable!!.compareTo(other.content())
            } else {
                0
            }
        } else if (type == ItemType.HEADER) {
            -1
        } else if (type == ItemType.FOOTER) {
            1
        } else if (other.type() === ItemType.HEADER) {
            1
        } else if (other.type() === ItemType.FOOTER) {
            -1
        } else {
            0
        }
    }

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
     * @param itemView the itemView to use.
     *
     * @return A view holder instance.
     */
    abstract fun createEmptyViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): VH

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
