/*
 * Holds the views of a furniture description screen and builds its rows of details. Rows come from
 * a nested pool. The pool inflates a layout for a detail type only when no recycled row of that
 * type is waiting, and it takes rows back through the tag each row view carries. The pool has to
 * be attached in onCreate before any row is added. It is detached in onDestroy, which drops the
 * context and every pooled row. The photo can also be shifted upward by half of a scroll
 * difference, and it never moves below its resting position.
 */
package app.ui.click

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.deeplink.getHolderString
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import kotlin.math.min
import ui.widgets.ResourceAwareViewHolder

class FurnitureDescriptionHolder(root: View) : ResourceAwareViewHolder(root) {
    val recyclerView: RecyclerView by lazy { findView(R.id.fragment_description_recycler) as RecyclerView }
    val photo: TalrerelImageView by lazy { findView(R.id.fragment_description_photo) as TalrerelImageView }
    private val background: TalrerelImageView by lazy { findView(R.id.fragment_description_background) as TalrerelImageView }

    class MoreInfoViewPool internal constructor() {
        /**
         * SYMBOLS shares the BASIC layout but gets its own text sizing in DetailsHolder, so the
         * two types are still pooled apart.
         */
        enum class DetailType(internal val viewId: Int) {
            BASIC(R.layout.fragment_description_details_moreinfo_item_basic),
            SYMBOLS(R.layout.fragment_description_details_moreinfo_item_basic),
            TEXT_ICON(R.layout.fragment_description_details_moreinfo_item_text_icon)
        }

        class DetailsHolder(val itemView: View, val type: DetailType) {
            val icon: TalrerelTextView
            val label: TalrerelTextView
            val value: TalrerelTextView

            init {
                // recycle depends on this tag to find the holder, and with it the detail type,
                // when only the view comes back.
                itemView.tag = this
                icon = itemView.findViewById(R.id.fragment_description_details_moreinfo_icon)
                label = itemView.findViewById(R.id.fragment_description_details_moreinfo_label)
                value = itemView.findViewById(R.id.fragment_description_details_moreinfo_value)
                // For symbol rows the value text, and for text-icon rows the icon text, is sized
                // to the row-height dimension in pixels. rawTextSize is set before setTextSize is
                // called.
                if (type == DetailType.SYMBOLS) {
                    value.rawTextSize = true
                    value.setTextSize(itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_details_item_height).toFloat())
                } else if (type == DetailType.TEXT_ICON) {
                    icon.rawTextSize = true
                    icon.setTextSize(itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_details_item_height).toFloat())
                }
            }
        }

        /**
         * Holds a context only between attach and detach.
         */
        private var context: Context? = null
        @JvmField
        val holders = LinkedHashMap<DetailType, MutableList<DetailsHolder>>()
        /**
         * Reuses the oldest recycled row of the type, or inflates a new one. The new row gets
         * parent for layout params but is not added to it, so the caller adds it.
         */
        fun obtain(parent: ViewGroup, type: DetailType): DetailsHolder {
            if (holders[type]!!.isEmpty()) {
                val view = LayoutInflater.from(context).inflate(type.viewId, parent, false)
                return DetailsHolder(view, type)
            }
            return holders[type]!!.removeAt(0)
        }

        /**
         * Views with no tag are skipped, and tags of another class are caught, so only rows made
         * by obtain go back into their type's list.
         */
        fun recycle(view: View?) {
            if (view?.tag == null) return
            try {
                val holder = view.tag as DetailsHolder
                holders[holder.type]!!.add(holder)
            } catch (ignored: ClassCastException) { /* Alien view holder, whatever :D */
            }
        }

        // Binds the pool to a context and starts an empty recycle list per detail type
        fun attach(context: Context) {
            this.context = context
            // Replaces any lists from an earlier attach, so rows pooled before are dropped.
            for (t in DetailType.values()) holders[t] = ArrayList()
        }

        /**
         * After this, obtain and recycle need another attach before they are called again.
         */
        fun detach() {
            context = null
            holders.clear()
        }
    }

    private val moreInfoPool = MoreInfoViewPool()


    override fun onCreate(bundle: Bundle?) {
        // The pool lives from onCreate to onDestroy of this holder.
        moreInfoPool.attach(root.context)
    }

    override fun onDestroy() {
        moreInfoPool.detach()
    }


    /**
     * Always takes a BASIC row. It sets the label text and drawable, picks the numeric font for
     * catalog values or the general font otherwise, and then appends the row to parent.
     */
    fun addDetail(
        parent: ViewGroup,
        name: String,
        iconRes: Int,
        value: String,
        isCatalogValue: Boolean
    ) {
        val holder: MoreInfoViewPool.DetailsHolder = moreInfoPool.obtain(parent, MoreInfoViewPool.DetailType.BASIC)
        holder.label.text = name
        holder.label.setDrawablesWithIntrinsicBounds(iconRes, 0, 0)
        holder.value.setFont(getHolderString(if (isCatalogValue) R.string.font_numeric else R.string.font_general))
        holder.value.text = value
        parent.addView(holder.itemView)
    }

    /**
     * Moves the photo up by half of diff, clamped so translationY never rises above 0. For
     * example, at -10 a diff of 8 gives -14, and at 0 a diff of -6 gives min(3, 0) = 0. A GONE
     * photo is left alone.
     */
    fun offsetPhoto(diff: Int) {
        if (photo.visibility == View.GONE) return
        photo.translationY = min(photo.translationY - diff / 2f, 0f)
    }

    /**
     * Builds a row with iconRes 0, and isNumber chooses the numeric font.
     */
    fun addTextDetail(parent: ViewGroup, name: String, value: String, isNumber: Boolean) {
        addDetail(parent, name, 0, value, isNumber)
    }
}
