/*
 * Shows an item's details in a popup inside a container: name, price, description, a photo pager
 * with arrows, and info, visualize and close buttons. PopupState tracks the lifecycle: NONE means
 * no layout is inflated, CREATED means inflated but not shown, and DISPLAYED means shown. onCreate
 * restores the state and re-inflates if it is not NONE. show inflates on demand, binds the item
 * and fades it in, or cross-fades if already displayed. hidePopup fades out back to CREATED.
 * PopupItem adapts the shown object, with one adapter for points of information and one for
 * furniture.
 */
package popup

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.deeplink.AnimationMode
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.gallery.PageArrowsController
import app.gallery.PhotoAdapter
import app.util.ScaleType
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageButton
import com.talrerel.quadenix.core.model.objects.runtime.price.FurniturePrices
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.Photo
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation
import app.deeplink.ViewStyleHelper
import ui.widgets.ResourceAwareViewHolder

class PopupDetails(
    root: View,
    key: Any,
    parent: Fragment,
) : ResourceAwareViewHolder(root) {
    // Serves as the key for view state.
    private val itemKey: String = key.toString()
    /**
     * The root must be a ViewGroup, or construction throws ClassCastException.
     */
    private val container: ViewGroup = root as ViewGroup

    private val photoAdapter = PhotoAdapter(parent)
    /**
     * The arrows share the container as their root. The next-photo icon is the first id and the
     * previous-photo icon is the second.
     */
    private val arrows =
        PopupArrows(
            stateKey("PopupArrows"),
            container,
            R.id.item_popup_next,
            R.id.item_popup_previous
        )

    /**
     * These views are null until inflateDetails runs and again after onDestroy.
     */
    var nameView: TextView? = null
    var descriptionView: TextView? = null
    var photosView: View? = null
    var backgroundView: View? = null
    var priceView: TextView? = null
    var infosButton: TalrerelImageButton? = null
    var visualizeButton: TalrerelImageButton? = null
    var closeButton: TalrerelImageButton? = null

    var popupState: PopupState? = null
    /**
     * Sets whether the bottom corners are rounded. It is read only while inflating, so a change
     * applies from the next inflation.
     */
    var cornerFlag: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The container starts transparent, so the popup only becomes visible through a fade-in.
        container.alpha = 0f

        photoAdapter.withPhotoStyle(ScaleType.FIT_CENTER)
        photoAdapter.withQuality(Bitmap.Config.ARGB_8888)
        photoAdapter.withoutSelection()

        // State restoration.
        popupState =
            if (savedInstanceState != null) {
                // A missing or non-PopupState entry falls back to NONE.
                savedInstanceState.getSerializable(
                    stateKey(
                        ITEM_POPUP_DETAILS_STATE_KEY
                    )
                ) as? PopupState ?: PopupState.NONE
            } else {
                PopupState.NONE
            }
        if (popupState != PopupState.NONE) {
            // Re-inflating gives a restored CREATED or DISPLAYED popup its views again, and
            // passing the bundle lets the arrows restore their icon state.
            inflateDetails(savedInstanceState)
        }
    }

    fun inflateDetails(savedInstanceState: Bundle?) {
        // Clearing first keeps repeated inflations from stacking layouts in the container.
        container.removeAllViews()
        val details =
            LayoutInflater.from(context).inflate(R.layout.item_popup_details, container, false)
        container.addView(details)

        nameView = details.findViewById(R.id.item_popup_name)
        priceView = details.findViewById(R.id.item_popup_price)
        photosView = details.findViewById(R.id.item_popup_details_photos)
        descriptionView = details.findViewById(R.id.item_popup_description)

        // The layout must contain this background view, or the non-null assertion throws.
        backgroundView = details.findViewById<View>(R.id.item_popup_background)!!
        val radius = backgroundView!!.resources.getDimensionPixelSize(R.dimen.button_rounded_radius)
        // The top corners are always rounded, and the bottom ones follow cornerFlag.
        ViewStyleHelper.applyCornerRadiiKeepBackground(
            backgroundView!!, radius.toFloat(),
            roundTopLeft = true, roundTopRight = true,
            roundBottomLeft = cornerFlag, roundBottomRight = cornerFlag
        )

        val pageArrows = PageArrowsController(details, R.id.item_popup_photos)
        pageArrows.pager.adapter = photoAdapter
        arrows.onCreate(savedInstanceState)
        pageArrows.setArrows(arrows)
        // The second onCreate reloads iconState from the bundle and hides both icons again. This
        // replaces whatever setArrows did to them.
        arrows.onCreate(savedInstanceState)

        infosButton = details.findViewById(R.id.item_popup_infos)
        visualizeButton = details.findViewById(R.id.item_popup_visualize)
        closeButton = details.findViewById(R.id.item_popup_close)

        // A re-inflated popup that was restored as DISPLAYED keeps that state, and any other state
        // becomes CREATED.
        if (popupState != PopupState.DISPLAYED) {
            popupState = PopupState.CREATED
        }
    }

    override fun onDestroy() {
        // The views are released but popupState is kept. bindItem needs these views, so it depends
        // on an inflation after this call.
        nameView = null
        priceView = null
        descriptionView = null
        photosView = null
        backgroundView = null
        infosButton = null
        visualizeButton = null
        closeButton = null
    }

    fun show(
        eventListener: PopupListener,
        item: PopupItem,
        animType: AnimationMode,
    ) {
        // The layout is inflated on the first show only.
        if (popupState == PopupState.NONE) inflateDetails(null)

        // If the popup is already shown and animation is requested, it fades out with duration
        // 100, rebinds in onEnd, then fades in with duration 100. Without animation, or when not
        // yet shown, the item is bound at once.
        if (popupState == PopupState.DISPLAYED && animType === AnimationMode.ANIMATE) {
            ViewAnimator
                .create(container, Transition2.ALPHA_OUT)
                .apply { duration = 100 }
                .apply { onEnd = {
                    if (popupState == PopupState.DISPLAYED && nameView != null) {
                        bindItem(eventListener, item)
                        ViewAnimator
                            .create(container, Transition2.ALPHA_IN)
                            .apply { duration = 100L }
                            .start()
                    }
                } }
                .start()
        } else {
            bindItem(eventListener, item)
            // The fade-in timing follows animType, for example ANIMATE versus an immediate change.
            ViewAnimator.create(container, Transition2.ALPHA_IN).setTiming(animType).start()
        }
        // The state is set before the animated rebind runs, so onEnd sees DISPLAYED unless
        // hidePopup ran in between.
        popupState = PopupState.DISPLAYED
    }

    fun bindItem(
        listener: PopupListener,
        item: PopupItem,
    ) {
        // The name, description, price, photos and button views must all be inflated, or the
        // non-null assertions throw.
        nameView!!.text = item.name()
        val price = item.price()
        if (price != null) {
            priceView?.visibility = View.VISIBLE
        } else {
            priceView?.visibility = View.GONE
        }
        // The text is set even when the price is null, because the view is already gone in that
        // case.
        priceView!!.text = price
        descriptionView!!.text = item.description()

        // Posting an empty list first drops the previous item's photos. The new items are then
        // indexed in the order photos() returns them.
        photoAdapter.postItems(ArrayList())
        val photoItems =
            item
                .photos()
                .toList()
                .mapIndexed { i: Int, s: Photo -> photoAdapter.createItem(i, s) }
        photoAdapter.postItems(photoItems)
        photosView!!.visibility =
            if (item.photos().isEmpty()
            ) {
                View.GONE
            } else {
                View.VISIBLE
            }

        // The click listeners are replaced on each bind, so callbacks always receive the item
        // bound last.
        infosButton!!.visibility = if (item.hasDatasheet()) View.VISIBLE else View.GONE
        infosButton!!.setOnClickListener { listener.onDetailsClicked(item) }
        visualizeButton!!.visibility = if (item.isDisplayable()) View.VISIBLE else View.GONE
        visualizeButton!!.setOnClickListener { listener.onVisualizeClicked(item) }
        closeButton!!.setOnClickListener { listener.onCloseClicked() }
    }

    /**
     * Returns whether a fade-out started. NONE and CREATED return false with no animation, and a
     * null state is treated like DISPLAYED.
     */
    fun hidePopup(animType: AnimationMode): Boolean =
        when (popupState) {
            PopupState.NONE, PopupState.CREATED -> false

            PopupState.DISPLAYED, null -> {
                fadeOutContainer(animType)
                popupState = PopupState.CREATED
                true
            }
        }

    private fun fadeOutContainer(animType: AnimationMode) {
        ViewAnimator.create(container, Transition2.ALPHA_OUT).setTiming(animType).start()
    }

    /**
     * Prefixes with the item key. For example, item key "A" and "PopupArrows" give "APopupArrows",
     * which PopupArrows then appends to its own prefix.
     */
    fun stateKey(key: String): String = itemKey + key

    /**
     * Both entries are read back in onCreate when the popup and its arrows are restored.
     */
    fun saveState(outState: Bundle) {
        outState.putSerializable(stateKey(ITEM_POPUP_DETAILS_STATE_KEY), popupState)
        outState.putSerializable(arrows.stateKey, arrows.iconState)
    }

    enum class PopupState {
        NONE,
        CREATED,
        DISPLAYED
    }

    interface PopupListener {
        fun onDetailsClicked(item: PopupItem?)

        fun onVisualizeClicked(item: PopupItem?)

        fun onCloseClicked()
    }

    interface PopupItem {
        fun description(): String?

        fun photos(): Collection<Photo>

        fun hasDatasheet(): Boolean

        fun isDisplayable(): Boolean

        fun price(): String?

        fun name(): String
    }

    /**
     * Points of information have no datasheet, display action or price, so binding hides the info
     * button, the visualize button and the price.
     */
    class PointOfInterestItem(
        private val poi: PointOfInformation
    ) : PopupItem {
        override fun name(): String = poi.name

        override fun hasDatasheet(): Boolean = false

        override fun isDisplayable(): Boolean = false

        override fun description(): String? = poi.description

        override fun photos(): Collection<Photo> = poi.photos()

        override fun price(): String? = null
    }

    /**
     * Delegates to the furniture. The price text comes from FurniturePrices, and a null result
     * hides the price view.
     */
    class FurnitureItem(
        val furniture: Furniture
    ) : PopupItem {
        override fun name(): String = furniture.name()

        override fun hasDatasheet(): Boolean = furniture.hasDatasheet()

        override fun isDisplayable(): Boolean = furniture.isDisplayable

        override fun description(): String? = furniture.shortDescription()

        override fun photos(): Collection<Photo> = furniture.photos()

        override fun price(): String? {
            return FurniturePrices.priceAsString(furniture)
        }
    }

    companion object {
        const val defaultPopupId: Int = 0
        private const val ITEM_POPUP_DETAILS_STATE_KEY = "ITEM_POPUP_DETAILS_STATE_KEY"
    }
}
