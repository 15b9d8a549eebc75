/*
 * Shows configurable targets as fixed-width chooser cells, each with a title and an optional
 * photo, and passes taps on to registered listeners. Each ConfigurableTargetItem creates a
 * ConfigurableTargetViewHolder, which resizes its view before the base holder gets it. On bind it
 * sets the title, places it according to whether a photo URL exists, and runs a cached Binding
 * whose loader issues the Glide request. Glide options are built once in the companion, one per
 * ScaleType, and looked up by the adapter's photoStyle.
 */
package app.chooser2

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import app.adapter.SectionedAdapter
import app.deeplink.GlideUtils
import app.list.BaseListItem
import app.list.ListItem
import com.bumptech.glide.request.RequestOptions as GlideOptions
import app.util.ScaleType
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import ui.adapter.ChooserItemData as BaseViewHolder
import listeners.ConfigurableTargetListener
import ui.adapter.ExpandableAdapter
import ui.adapter.ChooserItemData

class ConfigurableTargetAdapter(
    fragment: Fragment
) : SectionedAdapter<ListItem<ConfigurableTarget, out ChooserItemData>>(fragment) {
    val targetListeners = mutableSetOf<ConfigurableTargetListener>()
    private val photoStyle: ScaleType = ScaleType.FIT_CENTER

    override fun onListItemClick(
        item: ListItem<ConfigurableTarget, out ChooserItemData>,
        position: Int
    ): Boolean {
        // Each listener gets the target itself rather than the position, and the click returns
        // false for every item.
        targetListeners.forEach { it.onTargetClicked(item.content()) }
        return false
    }

    class ConfigurableTargetViewHolder(
        view: View,
        adapter: ExpandableAdapter<*>
    ) : EmptyViewHolder(applyItemSize(view), adapter) {
        val titleView: TalrerelTextView by lazy { view.findViewById<TalrerelTextView>(R.id.item_title) }
        val photo: TalrerelImageView by lazy { view.findViewById<TalrerelImageView>(R.id.item_photo) }

        companion object {
            /**
             * The view must already have layout params, which this changes in place so the holder
             * is sized before the base constructor runs. For example, a 120 px dimension gives a
             * cell 120 px wide that fills the parent's height.
             */
            private fun applyItemSize(view: View): View {
                val size = view.resources.getDimensionPixelOffset(R.dimen.part_chooser_item_size)
                view.layoutParams.height = (LinearLayout.LayoutParams.MATCH_PARENT)
                view.layoutParams.width = (size)
                return view
            }
        }
    }

    open class EmptyViewHolder(view: View, adapter: ExpandableAdapter<*>) : BaseViewHolder(view, adapter, false) {}

    class Binding {
        /**
         * Built on first bind and capturing that item's target, so rebinds reuse it until it is
         * cleared.
         */
        var loader: ((TalrerelImageView) -> Unit)? = null
    }

    /**
     * Declared inner so the item can read the adapter's photoStyle.
     */
    inner class ConfigurableTargetItem(content: ConfigurableTarget) :
        BaseListItem<ConfigurableTarget, EmptyViewHolder>(content) {
        private var cachedBinding: Binding? = null

        override fun getLayoutResInternal() = R.layout.item_part_chooser_configurable_target

        override fun createEmptyViewHolderInternal(adapter: ExpandableAdapter<*>, view: View) =
            EmptyViewHolder(view, adapter)

        override fun createViewHolderInternal(adapter: ExpandableAdapter<*>, view: View) =
            ConfigurableTargetViewHolder(view, adapter)

        override fun bindViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            viewHolder: EmptyViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            // When consumePendingPosition reports true for this position, the cached Binding is
            // dropped and the loader is rebuilt from the current content below.
            if (consumePendingPosition(position))
                cachedBinding = null

            // Only full holders can be bound, so an EmptyViewHolder reaching here throws.
            if (viewHolder !is ConfigurableTargetViewHolder) throw IllegalArgumentException("Unsupported view holder")

            val configurableTarget = content!!

            val binding = cachedBinding ?: Binding().also {
                it.loader = { photo ->
                    val photoUrl = configurableTarget.photo()
                    if (photoUrl != null) {
                        // The style options add a placeholder while loading and an error drawable
                        // on failure. The request then passes through GlideUtils.applyPhotoStyle
                        // with the same view and style.
                        getRequestManager(photo.context)
                            .load(photoUrl)
                            .apply(photoOptionsByStyle[photoStyle]!!)
                            .let { GlideUtils.applyPhotoStyle(it, photo, photoStyle) }
                            .let { photo.set(it) }
                    } else {
                        getRequestManager(photo.context)
                            .load(R.drawable.placeholder_no_photo)
                            .apply(defaultGlideOptions)
                            .let { photo.set(it) }
                    }
                }
            }.also { cachedBinding = it }

            viewHolder
                .titleView
                .let {
                    it.text = configurableTarget.name()

                    val photoUrl = configurableTarget.photo()
                    val textParams = it.layoutParams as RelativeLayout.LayoutParams
                    // Both branches add one rule and remove the other because a recycled holder
                    // may still have the opposite placement from its previous item.
                    if (photoUrl != null) {
                        viewHolder.photo.visibility = View.VISIBLE
                        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        textParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
                        // The photo is loaded only here, so with no URL no request is made and the
                        // image view is hidden.
                        binding.loader!!(viewHolder.photo)
                    } else {
                        textParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        textParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                        viewHolder.photo.visibility = View.GONE
                    }
                }
        }
    }

    companion object {
        /**
         * Filled for every ScaleType in the init block, so the non-null assertion on lookup holds
         * for any style.
         */
        private val photoOptionsByStyle = HashMap<ScaleType, GlideOptions>()

        init {
            for (style in ScaleType.values()) {
                photoOptionsByStyle[style] = GlideUtils.getRequestOptions(style)
                    .sizeMultiplier(0.75F)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
            }
        }

        /**
         * Plain FIT_CENTER options with no size multiplier, placeholder or error drawable, used
         * for the bundled placeholder image.
         */
        private val defaultGlideOptions = GlideUtils.getRequestOptions(ScaleType.FIT_CENTER)
    }
}
