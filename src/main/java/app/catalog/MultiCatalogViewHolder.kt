/*
 * Holds the multi-catalog screen's top bar, fragment container and tab buttons, looking up each
 * view lazily. In onCreate it registers the three tab buttons by CatalogTab and chains the three
 * views vertically with ConstraintLayout constraints. A boolean resource picks the order: top bar,
 * buttons, container, or top bar, container, buttons. wrapHeight sets the height of whichever view
 * sits in the middle. buttonsByMode is filled only by onCreate and emptied by onDestroy.
 */
package app.catalog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import app.deeplink.getFlavorString
import app.visualization.ar.TopBarView
import catalog.CatalogTab
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelButton
import ui.widgets.ResourceAwareViewHolder

/** A view holder for a top bar, a container of catalog fragments and the tab buttons. */
internal class MultiCatalogViewHolder(
    root: View,
    /**
     * When `true`, the container placed below the top bar uses `wrap_content` for its height;
     * otherwise it stretches between its neighbours.
     */
    val wrapHeight: Boolean,
) : ResourceAwareViewHolder(root) {
    /** Defines the styling used by this view holder. */
    val partChooserStyle: Boolean = wrapHeight

    /** A mapping of the [CatalogTab] modes to the corresponding buttons. */
    val buttonsByMode: HashMap<CatalogTab, TalrerelButton> = hashMapOf()

    /** The styled top bar tab switcher. */
    val topBar: TopBarView by lazy {
        // Because partChooserStyle equals wrapHeight, a wrapping layout also gets the part-chooser
        // top bar container and, in onCreate, the part-chooser background colour.
        @IdRes val containerRes =
            if (partChooserStyle) R.id.fragment_catalog_top_bar_part_chooser_style
            else R.id.fragment_catalog_top_bar_classic_style
        TopBarView(findView(containerRes), partChooserStyle)
    }

    /** Container used to hold child [CatalogFragment] instances. */
    val catalogContainer: View by lazy {
        findView<View>(R.id.multi_catalog_container)
    }

    /** Container of the tab buttons. */
    val buttonsContainer: View by lazy {
        findView<View>(R.id.multi_catalog_buttons_container)
    }

    /** Not to be confused with [buttonsByMode]. */
    val buttonsLayout: LinearLayout by lazy { findView(R.id.multi_catalog_buttons) }

    override fun onCreate(savedInstanceState: Bundle?) {
        buttonsByMode[CatalogTab.BOOKMARKS] =
            findView<TalrerelButton>(R.id.multi_catalog_bookmarks_button)
        // The main button's label is replaced with the flavor-specific catalog string before it is
        // registered under CATALOG.
        findView<TalrerelButton>(R.id.multi_catalog_main_button)
            .also {
                it.text = it.context.getFlavorString(R.string.catalog)
                buttonsByMode[CatalogTab.CATALOG] = it
            }
        buttonsByMode[CatalogTab.COLLECTION] =
            findView<TalrerelButton>(R.id.multi_catalog_collection_button)

        // Adjust constraints according to the [R.bool.enable_configurator_catalog_top_navigation] resource.
        if (resources.getBoolean(R.bool.enable_configurator_catalog_top_navigation)) {
            (topBar.root.layoutParams as ConstraintLayout.LayoutParams).apply {
                topToTop = PARENT_ID
                bottomToTop = buttonsContainer.id
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
            }
            (buttonsContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
                // The buttons container is the middle view here. With wrapHeight it sizes to its
                // content; otherwise MATCH_CONSTRAINT stretches it between the top bar and the
                // catalog container.
                height = if (wrapHeight) WRAP_CONTENT else MATCH_CONSTRAINT
                topToBottom = topBar.root.id
                bottomToTop = catalogContainer.id
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
            }
            (catalogContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
                // The catalog container takes whatever space is left between the buttons and the
                // parent's bottom.
                topToBottom = buttonsContainer.id
                bottomToBottom = PARENT_ID
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
            }
        } else {
            (topBar.root.layoutParams as ConstraintLayout.LayoutParams).apply {
                topToTop = PARENT_ID
                bottomToTop = catalogContainer.id
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
            }
            (catalogContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
                // Here the catalog container is the middle view, so wrapHeight decides whether it
                // wraps its content or fills the gap between the top bar and the buttons.
                height = if (wrapHeight) WRAP_CONTENT else MATCH_CONSTRAINT
                topToBottom = topBar.root.id
                bottomToTop = buttonsContainer.id
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
            }
            (buttonsContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
                // The buttons are anchored to the parent's bottom, directly under the catalog
                // container.
                topToBottom = catalogContainer.id
                bottomToBottom = PARENT_ID
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
            }
        }

        // The top bar receives the saved state through its own onCreate, and its background
        // follows the same style flag that chose its container.
        topBar.apply {
            onCreate(savedInstanceState)
            isEnabled = true
            backgroundRes = if (partChooserStyle) {
                R.color.part_chooser_background
            } else {
                R.color.background
            }
        }
    }

    /**
     * Only the button map and the top bar are torn down; the lazily found views stay cached, so
     * the next onCreate refills buttonsByMode from them.
     */
    override fun onDestroy() {
        buttonsByMode.clear()
        topBar.onDestroy()
    }
}
