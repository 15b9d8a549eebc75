/*
 * Shows a furniture description as a list of tab sections, each item wrapping a TabItem that holds
 * a FurnitureDescTabs type and a position. For each item the tab type picks both the layout to
 * inflate and the view holder class, and every bind is handed to the DescriptionBinder given to
 * the constructor. Holders look up their views once at creation, and some set flavor-specific
 * title texts there too. Empty items get a bare holder instead of a typed one.
 */
package app.gallery

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SectionedAdapter
import app.deeplink.getFlavorString
import app.list.BaseListItem
import ui.adapter.ChooserItemData as BaseViewHolder
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.core.model.enums.furniture.FurnitureDescTabs
import ui.adapter.ChooserItemData
import java.io.Serializable
import ui.adapter.ExpandableAdapter
import util.AppUtils.areEqual
import util.AppUtils.combineHash

/**
 * The adapter never fills views itself: every bind goes to provider, which must accept each of the
 * five typed holder classes below.
 */
internal class DescriptionAdapter(
        context: Fragment,
        private val provider: DescriptionBinder
) : SectionedAdapter<DescriptionAdapter.DescriptionItem>(context) {

    internal interface DescriptionBinder {
        /**
         * Called for each bind with the holder created for that tab; the holder's concrete class
         * follows tab.type as mapped in createViewHolderInternal, so implementations cast by that
         * type.
         */
        fun bindTab(holder: ChooserItemData, tab: TabItem)
    }

    /**
     * Sorting uses position alone, while equals and hashCode use type and position together, so
     * two tabs at the same position with different types sort as a tie yet are unequal.
     */
    internal class TabItem(val type: FurnitureDescTabs, val position: Int) : Comparable<TabItem>, Serializable {
        override operator fun compareTo(other: TabItem): Int = position.compareTo(other.position)
        override fun equals(other: Any?): Boolean {
            if (other !is TabItem) {
                return false
            }
            return areEqual(type, other.type) && areEqual(position, other.position)
        }

        /**
         * Folds type and then position into a hash seeded with 0, covering the same two fields
         * that equals compares.
         */
        override fun hashCode(): Int = combineHash(combineHash(0, type), position)
    }

    internal inner class DescriptionItem : BaseListItem<TabItem, ChooserItemData> {
        constructor(selectable: Boolean, position: Int) : super(selectable, position)
        constructor(type: TabItem) : super(type)

        override fun createViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): ChooserItemData {
            // This when has no else branch and is exhaustive over FurnitureDescTabs, so a new tab
            // constant will not compile until it gets a branch here and in getLayoutResInternal;
            // the two must stay paired so each holder looks up ids from its own layout.
            return when (content().type) {
                FurnitureDescTabs.DETAILS -> DetailsViewHolder(
                        itemView,
                        adapter
                )
                FurnitureDescTabs.DETAILS_MORE -> MoreInfoViewHolder(
                        itemView,
                        adapter
                )
                FurnitureDescTabs.FULL_DESC -> FullDescViewHolder(
                        itemView,
                        adapter
                )
                FurnitureDescTabs.ALBUM -> AlbumViewHolder(
                        itemView,
                        adapter
                )
                FurnitureDescTabs.DIVIDER -> DividerViewHolder(
                        itemView,
                        adapter
                )
            }
        }

        /**
         * Empty items get a holder with no view lookups, built with false as its third argument.
         */
        override fun createEmptyViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): ChooserItemData {
            return EmptyViewHolder(itemView, adapter)
        }

        override fun getLayoutResInternal(): Int = when (content().type) {
            FurnitureDescTabs.DETAILS -> R.layout.fragment_description_details
            FurnitureDescTabs.DETAILS_MORE -> R.layout.fragment_description_details_moreinfo
            FurnitureDescTabs.FULL_DESC -> R.layout.fragment_description_details_full_desc
            FurnitureDescTabs.ALBUM -> R.layout.fragment_description_album
            FurnitureDescTabs.DIVIDER -> R.layout.fragment_description_divider
        }

        override fun bindViewHolderInternal(adapter: ExpandableAdapter<*>, holder: ChooserItemData, position: Int, payloads: List<*>) {
            // Position and payloads are ignored, so every bind redraws the whole tab through the
            // provider.
            provider.bindTab(holder, content())
        }

        internal inner class EmptyViewHolder(itemView: View, adapter: ExpandableAdapter<*>) :
                ChooserItemData(itemView, adapter, false)
    }

    /**
     * Views are looked up once when the holder is created, so each bind only sets their content.
     */
    internal class DetailsViewHolder(itemView: View, adapter: ExpandableAdapter<*>) :
            BaseViewHolder(itemView, adapter) {
        val topLayout: View = itemView.findViewById(R.id.fragment_description_details_top_layout)
        val nameView: TalrerelTextView = itemView.findViewById(R.id.fragment_description_details_name)
        /**
         * Its label is set here from the flavor string at creation, not on bind, and the field is
         * typed as a plain View.
         */
        val indicativePriceView: View = itemView.findViewById<TalrerelTextView>(
                R.id.fragment_description_details_indicative_price
        ).apply { text = context.getFlavorString(R.string.indicated_price) }

        val priceView: TextView = itemView.findViewById(R.id.fragment_description_details_price)
        val priceIconView: TalrerelImageView = itemView.findViewById(
                R.id.fragment_description_details_price_icon
        )

        val ecotaxView: TextView = itemView.findViewById(R.id.fragment_description_details_ecotax)

        val buttonsContainer1: LinearLayout = itemView.findViewById(
                R.id.fragment_description_details_buttons_container_1
        )
        val buttonsContainer2: LinearLayout = itemView.findViewById(
                R.id.fragment_description_details_buttons_container_2
        )

        /**
         * The lookup runs on first access instead of at creation, and the !! throws if the
         * inflated layout has no such id at that time.
         */
        val requestInfoButton by lazy {
            itemView.findViewById<TalrerelButton>(R.id.fragment_description_details_request_info)!!
        }
    }

    internal class MoreInfoViewHolder(itemView: View, adapter: ExpandableAdapter<*>) :
            BaseViewHolder(itemView, adapter) {

        /**
         * Kotlin runs this block before the container properties below are initialised, which
         * works because it only touches the title view.
         */
        init {
            itemView
                    .findViewById<TalrerelTextView>(R.id.fragment_description_details_moreinfo_title)
                    .setText(
                            itemView.context.getFlavorString(R.string.information)
                    )
        }

        val moreInfoContainer: ViewGroup = itemView.findViewById(
                R.id.fragment_description_details_moreinfo_container
        )
        val moreInfoContainer2: ViewGroup = itemView.findViewById(
                R.id.fragment_description_details_moreinfo_container2
        )
        val middleView: View = itemView.findViewById(R.id.middle)
    }

    internal class FullDescViewHolder(itemView: View, adapter: ExpandableAdapter<*>) :
            BaseViewHolder(itemView, adapter) {
        val collectionNameView: TextView = itemView.findViewById(R.id.fragment_description_details_collection_name)
        val collectionDescriptionView: TextView = itemView.findViewById(R.id.fragment_description_details_collection_description)
        val descriptionView: TextView = itemView.findViewById(R.id.fragment_description_details_description)

        init {
            itemView
                    .findViewById<TalrerelTextView>(R.id.fragment_description_details_fulldesc_title)
                    .setText(
                            itemView.context.getFlavorString(R.string.description)
                    )
        }
    }

    internal class AlbumViewHolder(itemView: View, adapter: ExpandableAdapter<*>) :
            BaseViewHolder(itemView, adapter) {
        val albumRecycler: RecyclerView = itemView.findViewById(R.id.fragment_description_album_recycler)

        init {
            // Sizes the recycler to fit one image plus the inside padding above and below it: with
            // an image height of 200 px and a padding of 8 px, the height becomes 216 px.
            val contentSize = itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_image_height)
            val padding = itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_inside_padding)
            albumRecycler.layoutParams.height = contentSize + 2 * padding
        }
    }

    /**
     * Has no fields because the divider layout needs no looked-up views.
     */
    internal class DividerViewHolder(itemView: View, adapter: ExpandableAdapter<*>) :
            BaseViewHolder(itemView, adapter)
}
