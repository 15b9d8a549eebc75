/*
 * Shows a list of projects in a grid, either inside a drawer or in a full activity, driven by a
 * ProjectListView controller that messageDisplay creates in onAttach. onCreate builds the adapter
 * and registers that controller as a listener, so onAttach must run first. onDetach unregisters
 * and clears both controllers. setOptions asks the controller to reload when the PROJECTS panel
 * needs a refresh, and setLoading rebuilds the adapter's items from the controller's projects.
 * newInstance stores the opening mode and navigation item as arguments, which are read later.
 */
package com.talrerel.quadenix.android.activities.fragments.projects

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.ProjectListAdapter
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.BaseFragment.OpeningMode
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.quadenix.core.model.objects.runtime.Project
import app.search.ui.BaseView.NavigationEntry
import app.search.ui.ProjectDialogView
import app.search.ui.ProjectListView
import app.search.ui.RecapView
import app.deeplink.getHolderString as holderString
import ui.widgets.AlphaFadeController
import ui.widgets.ResourceAwareViewHolder
import java.util.Objects
import app.adapter.RecyclerSetup
import app.configurator2.ConfiguratorSettings.ConfiguratorPanel

class ProjectListFragment : BaseFragment<ProjectListFragment.ProjectListViewHolder>(), ProjectDialogView {

    @JvmField
    var projectController: ProjectListView? = null
    /**
     * Reads the item that newInstance stored under the same key; the !! throws if the fragment was
     * created without those arguments.
     */
    private val navigationItem = lazy {
        requireArguments().getParcelable<ProjectNavigationItem>("NAVIGATION_ITEM_KEY")!!
    }

    @JvmField
    var senderController: RecapView? = null
    private var adapter: ProjectListAdapter? = null

    override fun createViewHolder(root: View): ProjectListFragment.ProjectListViewHolder = ProjectListViewHolder(root)

    override fun setOptions(vararg refreshables: ConfiguratorPanel) {
        if (BaseActivity.shouldRefresh(ConfiguratorPanel.PROJECTS, refreshables = *refreshables)) {
            withView { loadingHolder.value.animateAlpha() }
            val mode = navigationItem.value.displayMode
            // Passes true only when the display mode is SEARCH_RESULT.
            projectController!!.loadProjects(mode === ProjectNavigationItem.DisplayMode.SEARCH_RESULT)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // DRAWER mode picks the drawer entry and any other mode picks the activity entry; the cast
        // throws if the returned object is not a ProjectListView.
        projectController = messageDisplay!!.createAdapter(
            if (openingMode == OpeningMode.DRAWER) NavigationEntry.PROJECTS_IN_DRAWER else NavigationEntry.PROJECTS_IN_ACTIVITY
        ) as ProjectListView
        projectController!!.onValueUpdated(this)
        // Opens the controller only when it is not already ready, so a reused controller is not
        // reopened.
        if (!projectController!!.isReady2) {
            projectController!!.openWithMode(openingMode)
        }

        senderController = (messageDisplay!!
            .createAdapter(NavigationEntry.SENDER_IN_ACTIVITY) as RecapView)
            .apply { openFragment(openingMode, R.id.activity_base_send_container) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only touched so that the adapter's static options exist before any adapter is built
        @Suppress("UNUSED_EXPRESSION")
        ProjectListAdapter.GLIDE_OPTIONS
        adapter = ProjectListAdapter(this)
        // projectController is non-null here because onAttach, which sets it, runs before onCreate
        // in the fragment lifecycle.
        adapter!!.listeners.add(projectController!!)
        senderController?.onRestoreInstanceState(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflateView(inflater, container, savedInstanceState, R.layout.fragment_project_list)
        withView {
            recyclerView.value.setHasFixedSize(true)
            // Only the side padding is replaced; the top and bottom padding of the empty view are
            // kept.
            getEmptyView().setPadding(
                sideMargin, getEmptyView().paddingTop, sideMargin, getEmptyView().paddingBottom
            )

            val recyclerSetup = RecyclerSetup.createGrid(
                recyclerView.value, adapter!!,
                1
            )
            recyclerSetup.addSpacing(resources.getDimensionPixelOffset(R.dimen.projects_recyclers_itemsmargin))
            // Overrides the initial span count of 1: three columns in landscape and one in
            // portrait.
            recyclerSetup.setSpanCount(if (landscape) 3 else 1)
            recyclerSetup.setEmptyView(getEmptyView())
            addRecyclerSetup(recyclerSetup)
        }
        return view
    }

    override fun onDetach() {
        // Pairs with onValueUpdated in onAttach and must run before the reference is cleared.
        projectController!!.onFieldChanged(this)
        projectController = null
        senderController = null
        super.onDetach()
    }

    override fun setLoading(loading: Boolean) {
        // Captured before postItems replaces the list, because the notification below depends on
        // the old contents.
        val hadItems = adapter!!.itemCount > 0
        val projects: MutableList<ProjectListAdapter.ProjectItem> = ArrayList()
        for (project in projectController!!.getProjects(loading)) {
            projects.add(adapter!!.ProjectItem(project))
        }
        // Trailing items are added only when there is at least one project, so an empty result
        // posts an empty list. For example, 4 projects in NORMAL mode give 6 items: the 4
        // projects, one item sized by messageDisplay's layoutId, and one sized by the navigation
        // buttons height. In DRAWER mode the same 4 projects give 5 items.
        if (projects.isNotEmpty()) {
            if (openingMode === OpeningMode.NORMAL) {
                projects.add(adapter!!.ProjectItem(false, messageDisplay!!.layoutId))
            }
            projects.add(
                adapter!!.ProjectItem(
                    true,
                    resources.getDimensionPixelOffset(R.dimen.navigation_buttons_height)
                )
            )
        }
        adapter!!.postItems(projects)
        // Existing rows are rebound over the full new range only when the adapter already held
        // items before this call.
        if (hadItems) {
            adapter!!.notifyItemRangeChanged(0, adapter!!.itemCount)
        }
        // Finishes any pending fade of the loading indicator once the items have been posted.
        withView { loadingHolder.value.flushPending() }
    }

    /**
     * Recomputed from resources on every read, and depends on openingMode, so it should only be
     * read after the arguments are set.
     */
    private val sideMargin: Int
        private get() = resources.getDimensionPixelOffset(
            if (openingMode == OpeningMode.DRAWER) R.dimen.projects_side_margin_indrawer else R.dimen.projects_side_margin
        )

    override fun showDialog(deletedProject: Project) {}

    override fun dismissDialog() {}


    class ProjectListViewHolder(root: View) : ResourceAwareViewHolder(root) {
        /**
         * Built on first access; the loading label is set once, when the fade controller is
         * created.
         */
        val loadingHolder = lazy {
            val loadingLabel = holderString(R.string.loading)
            AlphaFadeController(root.findViewById(R.id.item_loading_layout)).apply {
                (view.findViewById<View>(R.id.item_loading_text) as TextView).text = loadingLabel
            }
        }
        val recyclerView = lazy {
            findView<View>(R.id.fragment_project_recycler) as RecyclerView
        }
        private val emptyView = lazy {
            findView<View>(android.R.id.empty)
        }

        fun getEmptyView(): View {
            return emptyView.value
        }

    }

    companion object {
        fun newInstance(
            targetedController: NavigationEntry,
            projectItem: ProjectNavigationItem
        ): ProjectListFragment {
            val fragment = ProjectListFragment()
            val args = Bundle()
            // Only PROJECTS_IN_ACTIVITY maps to NORMAL; every other entry, including
            // PROJECTS_IN_DRAWER, maps to DRAWER.
            BaseFragment.putArguments(
                args,
                if (targetedController === NavigationEntry.PROJECTS_IN_ACTIVITY) OpeningMode.NORMAL else OpeningMode.DRAWER,
                null
            )
            args.putParcelable("NAVIGATION_ITEM_KEY", projectItem)
            fragment.arguments = args
            return fragment
        }
    }
}
