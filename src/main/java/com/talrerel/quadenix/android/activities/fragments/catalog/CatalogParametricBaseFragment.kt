package com.talrerel.quadenix.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.LayoutRes
import catalog.CatalogView as CatalogController
import catalog.ItemSelectionHandler.SelectionState
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import app.search.ui.BaseView.NavigationEntry
import app.listeners.OnClickDispatcher
import ui.widgets.ResourceAwareViewHolder

abstract class CatalogParametricBaseFragment<T : CatalogParametricBaseFragment.ParametricViewHolder> : BaseFragment<T>() {

    companion object {
        fun createArguments(
            catalogItem: CatalogItem,
            entry: NavigationEntry
        ): Bundle {
            val arguments = Bundle()
            // The opening mode depends on whether the entry is shown in a drawer.
            val openingMode = if (entry.isInDrawer()) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL
            BaseFragment.putArguments(arguments, openingMode, entry)
            // This key must match the one read back by catalogItemLazy.
            arguments.putSerializable("CATALOG_ITEM_KEY", catalogItem)
            return arguments
        }
    }

    /**
     * Read on first access. It throws if the fragment has no arguments, and the cast fails if the
     * key is missing.
     */
    private val catalogItemLazy: Lazy<CatalogItem> =
        lazy { requireArguments().getSerializable("CATALOG_ITEM_KEY") as CatalogItem }
    val catalogItem: CatalogItem by catalogItemLazy

    /**
     * The view controller. It is set only when the fragment is attached to the host, and reset
     * when the latter is detached.
     */
    var controller: CatalogController? = null

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun getTitleText(): String

    abstract fun getValidateText(): String

    abstract fun loadContent()

    abstract fun getSelectedOptions(): Array<SelectionState.Dimension2>

    abstract fun getSelectedChoices(): Array<SelectionState.ItemValue>

    abstract fun updateSelection(
        options: Set<SelectionState.Dimension2>,
        choices: Set<SelectionState.ItemValue>
    )

    abstract fun resetSelection()

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        // This needs messageDisplay and navigationEntry to be available at attach time. The cast
        // throws if the adapter is not a CatalogController.
        controller = messageDisplay!!.createAdapter(navigationEntry!!) as CatalogController
    }

    /**
     * Onattach always runs before onCreate, so the controller is set here. The flag is only
     * touched when arguments exist, because reading catalogItem requires them.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) controller!!.selectionHandler.data().modified =
            catalogItem.configuration != null
    }

    abstract class ParametricViewHolder(root: View) : ResourceAwareViewHolder(root) {
        val titleView by lazy { findView<View>(R.id.fragment_parametric_title) as TextView }
        val validateButton by lazy { findView<View>(R.id.fragment_parametric_validate) as Button }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        var topPadding = 0
        val view = inflater.inflate(R.layout.fragment_parametric__base, container, false)

        val options = view.findViewById<ViewGroup>(R.id.fragment_parametric_scrollview)
        // The subclass layout is inflated with options as its parent, so it gets that container's
        // layout params, and is then added explicitly.
        options.addView(inflater.inflate(getLayoutId(), options, false))
        attachContent(view, savedInstanceState)
        // In fullscreen mode the content is shifted below the top inset.
        if (controller!!.displayMode == CatalogController.DisplayMode.FULLSCREEN) {
            topPadding = messageDisplay!!.layoutId
        }
        // The inset is added to the existing top padding, e.g. 16 + 24 = 40. The view is freshly
        // inflated on every call, so the inset never accumulates.
        view.setPadding(view.paddingLeft, view.paddingTop + topPadding, view.paddingRight, view.paddingBottom)
        options.setPadding(options.paddingLeft, options.paddingTop, options.paddingRight, options.paddingBottom)

        withView {
            titleView.text = getTitleText()
            validateButton.text = getValidateText()
            // Checks the range and stores the values before going on (refreshAndCheckEmpty, then loadContent).
            validateButton.setOnClickListener(OnClickDispatcher(this@CatalogParametricBaseFragment, 7))
        }

        return view
    }

    /**
     * Resets the selection, collects the dimensions and values from the controller's selection
     * data and passes them to [updateSelection].
     *
     * @receiver [CatalogParametricBaseFragment] the fragment from which we call this function.
     * @return `true` if both collected sets are empty.
     */
    fun CatalogParametricBaseFragment<*>.refreshAndCheckEmpty(): Boolean {
        // The selection is cleared before the matches are gathered, so updateSelection starts from
        // an empty state.
        resetSelection()

        val filters =
            controller!!.selectionHandler.data().missingDimensions(*getSelectedOptions())
        val values =
            controller!!.selectionHandler.data().missingItemValues(*getSelectedChoices())
        updateSelection(filters, values)
        return filters.isEmpty() && values.isEmpty()
    }

    final override fun onDetach() {
        // Later uses of controller!! throw after detach.
        controller = null
        super.onDetach()
    }

}
