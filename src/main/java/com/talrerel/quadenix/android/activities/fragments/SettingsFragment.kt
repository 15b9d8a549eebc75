/*
 * Lists settings entries in a RecyclerView and shows license texts in an overlay panel. onAttach
 * obtains a controller from messageDisplay for targetedController and registers the fragment as
 * its listener. onCreate builds the adapter, and onCreateView lays out the list by the
 * controller's mode. Both fields are read with !!, so calls rely on Android running onAttach,
 * onCreate and onCreateView in that order, and onDetach drops the controller again. Controller
 * callbacks refresh rows, selections run ItemClickAction, and back presses close the file panel
 * through FileHideAction.
 */
package com.talrerel.quadenix.android.activities.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RecyclerSetup
import app.configurator2.ConfiguratorSettings as Refreshable
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity
import app.search.ui.BaseView as Controller
import app.search.ui.ModelView as SettingsController
import app.deeplink.Transition2
import app.deeplink.TypefaceUtils
import app.deeplink.ViewAnimator
import app.deeplink.ViewStyleHelper
import app.cache.listener.SettingItem
import listeners.SelectionListener
import app.gallery.SettingsAdapter
import ui.widgets.ResourceAwareViewHolder

/**
 * Show the list of possible configurator settings.
 */
class SettingsFragment : BaseFragment<SettingsFragment.SettingsViewHolder>(), SettingsController.ModelListener, SelectionListener {
    /**
     * Set in onAttach and cleared in onDetach; every other use assumes it is non-null.
     */
    private var controller: SettingsController? = null
    /**
     * Created in onCreate; setOptions skips rebuilding rows while it is still null.
     */
    private var adapter: SettingsAdapter? = null
    override fun createViewHolder(root: View): SettingsFragment.SettingsViewHolder {
        return SettingsViewHolder(root)
    }

    override fun setOptions(vararg refreshables: Refreshable.ConfiguratorPanel) {
        super.setOptions(*refreshables)
        // Rows are rebuilt only when the SETTINGS panel is among those needing a refresh and the
        // adapter exists.
        if (BaseActivity.shouldRefresh(Refreshable.ConfiguratorPanel.SETTINGS, refreshables = *refreshables) && adapter != null) {
            val items = controller!!.getItems()
            val rows: MutableList<SettingsAdapter.SettingsItem> = ArrayList()
            for (item in items) {
                rows.add(adapter!!.SettingsItem(item))
            }
            // A non-empty list gets one extra trailing row built from messageDisplay's layoutId,
            // so three items post four rows, while no items post an empty list.
            if (rows.isNotEmpty()) {
                val layout = messageDisplay!!.layoutId
                rows.add(adapter!!.SettingsItem(layout))
            }
            adapter!!.postItems(rows)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        controller = messageDisplay!!.createAdapter(targetedController!!) as SettingsController
        with(controller!!) {
            // A controller that is not yet ready is refreshed before the fragment starts listening
            // to it.
            if (!isReady2) {
                refresh()
            }
            setListener(this@SettingsFragment)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = SettingsAdapter(this, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate view.
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        attachContent(view, savedInstanceState)

        // Setup items.
        withView<SettingsViewHolder> {
            recyclerView.setHasFixedSize(true)
            addRecyclerSetup(RecyclerSetup.createLinear(recyclerView, adapter!!, 1))
            val resources = this.resources
            // Live mode narrows the list to a fixed width over a transparent background with no
            // padding. Other modes use the darker background with the side margin as left and
            // right padding.
            when (controller!!.getMode()) {
                SettingsController.ViewMode.LIVE_MODE -> {
                    val layoutParams = recyclerView.layoutParams
                    layoutParams.width = resources.getDimensionPixelSize(R.dimen.visualization_settings_width)
                    recyclerView.layoutParams = layoutParams
                    recyclerView.setBackgroundColor(
                        TypefaceUtils.getColorCompat(context, R.color.background_transparent)
                    )
                    recyclerView.setPadding(0, 0, 0, 0)
                }
                else -> {
                    recyclerView.setBackgroundColor(TypefaceUtils.getColorCompat(context, R.color.background_darker))
                    recyclerView.setPadding(
                        resources.getDimensionPixelOffset(R.dimen.settings_side_margin),
                        0,
                        resources.getDimensionPixelOffset(R.dimen.settings_side_margin),
                        0
                    )
                }
            }
            recyclerView.requestFocus()
            Unit
        }
        return view
    }

    override fun onDetach() {
        // Unregistering before dropping the reference stops the controller from calling back into
        // a detached fragment.
        controller!!.setListener(null)
        controller = null
        super.onDetach()
    }

    override fun onPause() {
        // Focus is cleared before pausing; the keyboard is then hidden for whatever view the
        // activity still has focused.
        view?.clearFocus()
        super.onPause()
        val activity: Activity = requireActivity()
        ViewStyleHelper.hideKeyboard(activity.currentFocus)
    }

    override fun onResume() {
        super.onResume()
        controller!!.reset()
    }

    override fun updateItem(item: SettingItem) {
        // The item is looked up through a freshly built row, and only a non-negative position is
        // notified, so an item not in the list changes nothing.
        val position = adapter!!.positionOf(adapter!!.SettingsItem(item))
        if (position >= 0) adapter!!.notifyItemChanged(position)
    }

    override fun isSelected(): Boolean {
        // With the file panel open, FileHideAction closes it and reports true; otherwise the
        // result comes from the { false } fallback.
        return withViewOr({ false }, FileHideAction)
    }

    override fun notifyItemsChanged() {
        // Marks every current row as changed, from position 0 through itemCount.
        adapter!!.notifyItemRangeChanged(0, adapter!!.itemCount)
    }

    override fun onSelectionChanged(item: SettingItem) {
        // The selection is handled against the current view holder by ItemClickAction.
        withView(ItemClickAction(item, this))
    }

    class SettingsViewHolder(root: View) : ResourceAwareViewHolder(root) {
        lateinit var recyclerView: RecyclerView
        private lateinit var fileContainer: ViewGroup
        lateinit var fileText: TextView
        var isFileShown = false
        /**
         * The panel starts hidden with isFileShown false, so the flag and the view agree; tapping
         * the panel's first child closes it.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            recyclerView = findView(R.id.fragment_settings_recycler)
            fileContainer = findView(R.id.fragment_settings_file_container)
            fileContainer.visibility = View.GONE
            isFileShown = false
            fileContainer.getChildAt(0).setOnClickListener { setFileVisible(false) }
            fileText = findView(R.id.fragment_settings_file_text)
        }

        /**
         * Change the visibility of the text file container.
         *
         * @param visible show or hide the container.
         */
        fun setFileVisible(visible: Boolean) {
            // Calls that do not change the state return early, so no animation plays twice.
            if (visible == isFileShown) return
            isFileShown = visible
            val type = if (visible) Transition2.ALPHA_IN else Transition2.ALPHA_OUT
            ViewAnimator.create(fileContainer, type).start()
        }
    }

    companion object {
        /**
         * Get a new fragment instance for the given target controller.
         *
         * @param targetController the controller to display.
         * @return a new instance.
         */
        fun newInstance(targetController: Controller.NavigationEntry): SettingsFragment {
            val fragment = SettingsFragment()
            val args = Bundle()
            BaseFragment.putArguments(args, BaseFragment.OpeningMode.NORMAL, targetController)
            fragment.arguments = args
            return fragment
        }
    }
}
