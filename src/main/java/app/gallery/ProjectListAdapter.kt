/*
 * Shows projects as rounded cards in a sectioned list, and tells registered listeners when a card
 * is tapped. Each ProjectItem wraps one Project. It builds a ProjectViewHolder from the
 * item_project layout, then fills that holder with the name, date, tags, price, product count and
 * photo. The multi-product flag is read once when the adapter is built. All photo loads share the
 * companion's Glide options.
 */
package app.gallery

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SectionedAdapter
import app.catalog.ClearClickListener
import app.catalog.PickerClickListener
import app.data.row.DataLayerRegistry
import app.deeplink.GlideUtils
import app.deeplink.RoundedOutlineProvider
import app.deeplink.getFlavorString
import app.deeplink.TypefaceUtils.memoryScale
import app.list.BaseListItem
import app.list.ListItem
import com.bumptech.glide.request.RequestOptions as GlideOptions
import util.DateFormatter
import app.util.ScaleType as PhotoStyle
import com.bumptech.glide.RequestBuilder
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.Project
import listeners.ProjectListener2
import ui.adapter.ChooserItemData as BaseViewHolder
import ui.adapter.ChooserItemData
import ui.adapter.ExpandableAdapter

class ProjectListAdapter(
    fragment: Fragment,
) : SectionedAdapter<ListItem<*, *>>(fragment) {
    /**
     * Listeners notified on each card tap. Because this is a HashSet, adding the same listener
     * twice stores it once, and the order of notification is not defined.
     */
    val listeners: HashSet<ProjectListener2> = HashSet<ProjectListener2>()
    /**
     * Read once at construction, so a later change to the registry setting is not seen by this
     * adapter.
     */
    private val multiProductEnabled = DataLayerRegistry.current().isMultimeubleEnabled()

    override fun onListItemClick(
        other: ListItem<*, *>,
        pos: Int,
    ): Boolean {
        // The cast throws if the list holds anything other than a ProjectItem. The `!!` below
        // throws for an item with no Project.
        val item = other as ProjectItem
        for (listener in listeners) {
            listener.onProjectRenamed((item.content as Project?)!!)
        }
        return false
    }

    inner class ProjectViewHolder(
        itemView: View,
        adapter: ExpandableAdapter<*>,
        isEmpty: Boolean,
    ) : BaseViewHolder(itemView, adapter) {
        lateinit var date: TextView
        lateinit var customer: TextView
        lateinit var login: TextView
        lateinit var name: TextView
        lateinit var totalPrice: TextView
        lateinit var productCount: TextView
        lateinit var photo: TalrerelImageView
        lateinit var removeButton: View
        lateinit var visualizeButton: View

        /**
         * An empty holder leaves every lateinit view unassigned. Binding against it would throw
         * UninitializedPropertyAccessException, so only non-empty holders may reach
         * bindViewHolderInternal.
         */
        init {
            if (!isEmpty) {
                date = itemView.findViewById(R.id.item_project_date)
                customer = itemView.findViewById(R.id.item_project_customer)
                login = itemView.findViewById(R.id.item_project_login)
                name = itemView.findViewById(R.id.item_project_name)
                totalPrice =
                    itemView.findViewById(R.id.item_project_total_price)
                productCount =
                    itemView.findViewById(R.id.item_project_product_count)
                photo =
                    itemView.findViewById(R.id.item_project_photo)
                removeButton =
                    itemView.findViewById(R.id.item_project_button_remove)
                visualizeButton = itemView.findViewById(R.id.item_project_visualize)
            }
        }
    }

    inner class ProjectItem : BaseListItem<Project, ChooserItemData> {
        constructor(content: Project?) : super(content)

        constructor(isEmpty: Boolean, type: Int) : super(isEmpty, type)

        override fun bindViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            itemViewHolder: ChooserItemData,
            position: Int,
            payload: List<*>,
        ) {
            val holder = itemViewHolder as ProjectViewHolder
            // Items made with the (isEmpty, type) constructor carry no Project and would throw
            // here.
            val project = (this.content as Project?)!!
            val context = holder.itemView.context

            holder.name.setText(project.name())

            // Fill dates
            holder.date.setText(DateFormatter.format(project.getLastUpdateDate()))
            setTagText(holder.customer, LocalTag.ProjectTagCategory.CUSTOMER_NAME)
            setTagText(holder.login, LocalTag.ProjectTagCategory.USER_LOGIN)

            // Fill price
            val displayPrice = project.displayPrice()
            // Visibility and text are both reset on every bind, so a recycled holder never keeps a
            // price from an earlier project.
            holder.totalPrice.setVisibility(if (displayPrice) View.VISIBLE else View.GONE)
            holder.totalPrice.setText(if (displayPrice) project.priceAsString() else null)

            // Fill product count
            val productCount =
                if (this@ProjectListAdapter.multiProductEnabled) project.basicConfigurations().size else 0
            if (productCount > 1) {
                holder.productCount.setVisibility(View.VISIBLE)
                holder.productCount.setText(
                    context.getFlavorString(R.string.inn_bullet_symbol,
                    ) + " " + productCount + " " + context.getString(R.string.products),
                )
            } else {
                holder.productCount.setVisibility(View.GONE)
            }

            // Load photo
            val photoUrl: String? = project.mainPhoto()
            if (photoUrl != null) {
                // GLIDE_OPTIONS supplies the no-photo placeholder while the load runs and the
                // error drawable if it fails.
                val requestBuilder: RequestBuilder<Drawable?> =
                    this@ProjectListAdapter.getRequestManager(context).load(photoUrl).apply(GLIDE_OPTIONS)
                holder.photo.set(GlideUtils.withThumbnail(requestBuilder))
            } else {
                // With no URL, the placeholder is set directly and no Glide request is made.
                holder.photo.setImageResource(R.drawable.placeholder_no_photo)
            }

            // Click listeners
            holder.removeButton.setOnClickListener(PickerClickListener(this@ProjectListAdapter, project, position, 1))
            holder.visualizeButton.setOnClickListener(ClearClickListener(this@ProjectListAdapter, project, position))
        }

        fun setTagText(
            view: TextView,
            category: LocalTag.ProjectTagCategory,
        ) {
            // Only the first tag of the category is used. Without one, the text is cleared and the
            // view is hidden, so a recycled row does not show a stale value.
            val tag = (this.content as Project?)!!.firstTagOfCategory(category)
            if (tag != null) {
                val sb = StringBuilder(20)
                // Produces, for example, the customer label, then " : ", then the tag name. Any
                // category other than customer name or user login throws.
                when (category) {
                    LocalTag.ProjectTagCategory.CUSTOMER_NAME -> {
                        sb.append(view.getResources().getString(R.string.customer))
                    }

                    LocalTag.ProjectTagCategory.USER_LOGIN -> {
                        sb.append(view.getResources().getString(R.string.seller))
                    }

                    else -> {
                        throw IllegalArgumentException("Unsuported tag category : " + category)
                    }
                }
                sb.append(" : ").append(tag.name())
                view.setText(sb.toString())
                view.setVisibility(View.VISIBLE)
            } else {
                view.setText(null)
                view.setVisibility(View.GONE)
            }
        }

        override fun createViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            view: View,
        ): ChooserItemData {
            val layoutParams = view.getLayoutParams()
            // The cast throws ClassCastException unless the inflated view already has
            // RecyclerView.LayoutParams.
            view.setLayoutParams(layoutParams as RecyclerView.LayoutParams)

            // Setup radius
            val radiusPx: Float = view.getResources().getDimensionPixelOffset(R.dimen.cells_rounding)
                .toFloat()
            // The outline provider combined with clip-to-outline rounds the card corners by the
            // cells_rounding dimension.
            view.setOutlineProvider(RoundedOutlineProvider(radiusPx))
            view.setClipToOutline(true)
            return ProjectViewHolder(view, adapter, false)
        }

        override fun createEmptyViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            view: View,
        ): ChooserItemData {
            return ProjectViewHolder(view, adapter, true)
        }

        override fun getLayoutResInternal(): Int = R.layout.item_project
    }

    companion object {
        /**
         * Built once and shared by every load. sizeMultiplier(memoryScale) decodes images at that
         * fraction of the target size, and the image is centre-cropped.
         */
        internal val GLIDE_OPTIONS =
            (
                GlideUtils.getRequestOptions(PhotoStyle.CENTER_CROP).sizeMultiplier(memoryScale)
                    .centerCrop() as GlideOptions
            )
                .placeholder(R.drawable.placeholder_no_photo).error(R.drawable.placeholder_photo_error)
    }
}
