/*
 * Shows a recap of the controller's project configuration in a recycler list and reacts to form
 * events from that controller. The fragment gets a ProjectDetailView on attach and registers
 * itself as its listener. onCreate builds a RecapAdapter only when the configuration has a
 * furniture, and onStart fills the adapter with entries derived from that configuration and the
 * controller's project. Each configuration-dependent step goes through configurationAction, which
 * does nothing without a furniture, so the adapter can stay null and the list stays unbound.
 * Cancelling saves the configuration and clears the form result, and sending opens the furniture's
 * datasheet in the catalog.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.gallery.RecapAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.navigation.CartEntry
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import app.search.ui.ActionView
import app.search.ui.ProjectDetailView
import app.data.row.DataLayerRegistry
import ui.widgets.ResourceAwareViewHolder
import listeners.SenderFormListener
import app.adapter.RecyclerSetup

class ToolRecapItem : BaseFragment<ResourceAwareViewHolder>(), SenderFormListener, ActionView {

    private var controller: ProjectDetailView? = null
    private var adapter: RecapAdapter? = null

    // Hands the controller's configuration to the receiver, only when it has a furniture
    val configurationAction: ((Configuration) -> Unit) -> Unit =
        { receiver ->
            val configuration: Configuration? =
                controller?.configuration
                    .takeIf { configuration -> configuration?.hasFurniture() ?: false }
            if (configuration != null) receiver(configuration)
        }

    override fun onCancel() {
        val controller: ProjectDetailView? = controller
        // Because of these early returns, a cancel that arrives with no controller or no adapter
        // saves nothing and leaves the form result as it was.
        if (controller == null) return
        val adapter: RecapAdapter? = adapter
        if (adapter == null) return
        configurationAction.invoke(
            ConfigurationSaver(adapter, controller)
        )
    }

    override fun createViewHolder(root: View): ResourceAwareViewHolder = ViewHolder(root)

    override fun onConfigurationSent(configuration: Configuration) {
        // The catalog opens on the datasheet of the sent configuration's furniture, with null as
        // the second argument, and nothing opens when the fragment has no activity.
        activity?.let {
            CatalogActivity.start(
                it,
                CatalogItem.createDatasheet(configuration.furniture(), null)
            )
        }
    }

    override fun onRecapRefresh() {
        val adapter: RecapAdapter? = adapter
        if (adapter == null) return
        // With a selected position only that row is notified, so a selection of 2 notifies the
        // list [2]; with no selection every row is notified.
        adapter.selectedPosition.also { position ->
            if (position != null) adapter.notifyPositionsChanged(ArrayList<Int>().also {
                it.add(position)
            })
            else adapter.notifyAllChanged()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A null result passes the nullable cast and reaches the elvis, which throws
        // ClassCastException with the activity's local class name as its message; a non-null
        // result of another type fails in the cast itself.
        controller = messageDisplay!!.createAdapter(navigationEntry!!) as ProjectDetailView?
            ?: throw ClassCastException(
                activity?.getLocalClassName()
                ?: "No activity must implement RecapController"
            )
        // This registration is undone by removeListener in onDetach before the controller
        // reference is dropped.
        controller?.addListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is created only when the configuration has a furniture, and the !! on
        // findCategoryById throws if no category matches the furniture's id.
        configurationAction.invoke { configuration ->
            val furniture = configuration.furniture()
            adapter = RecapAdapter(
                this, this,
                furniture,
                DataLayerRegistry.categoryData
                    .findCategoryById(furniture.id())!!
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.basic_recycler, container, false)
        attachContent(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.recycler).let { recycler ->
            recycler.setHasFixedSize(true)
            // Without an adapter no recycler setup is added, so the recycler is left with nothing
            // bound to it.
            adapter?.let { adapter ->
                addRecyclerSetup(
                    RecyclerSetup.createLinear(recycler, adapter, 1)
                )
            }
        }
        return view
    }

    override fun onDetach() {
        controller?.removeListener(this)
        controller = null
        super.onDetach()
    }

    override fun hide() {
    }

    override fun show() {
    }

    override fun refresh() = onRecapRefresh()

    /**
     * The result is null whenever no controller is attached.
     */
    override fun getFormResult(): SenderFormResult? = controller?.formResult

    override fun onStart() {
        super.onStart()
        val adapter: RecapAdapter? = adapter
        if (adapter == null) return
        val controller: ProjectDetailView? = controller
        if (controller == null) return
        // Items are rebuilt on every start, so returning to the fragment reposts them from the
        // controller's current configuration and project.
        configurationAction.invoke(
            ItemsUpdater(adapter, controller)
        )
    }

    class ViewHolder(root: View) : ResourceAwareViewHolder(root) {
        override fun onCreate(savedInstanceState: Bundle?) {
        }
    }

    private class ConfigurationSaver(
        private val adapter: RecapAdapter,
        private val controller: ProjectDetailView
    ) : (Configuration) -> Unit {
        /**
         * The configuration is saved first, then every row is redrawn, and finally the
         * controller's form result is cleared.
         */
        override fun invoke(configuration: Configuration) {
            DataLayerRegistry.configurationData.saveConfiguration(configuration)
            adapter.notifyAllChanged()
            controller.formResult = null
        }

    }

    private class ItemsUpdater(
        private val adapter: RecapAdapter,
        private val controller: ProjectDetailView
    ) : (Configuration) -> Unit {
        override fun invoke(configuration: Configuration) {
            configuration.furniture()?.also {
                // This is read before postItems, because posting changes getItemCount(). Going
                // from 0 to 5 items notifies no range change, while going from 3 to 5 notifies 5
                // items starting at position 0.
                val hadItems = adapter.getItemCount() > 0
                // The items of ProjectRecapView.classicUsage are turned into entries by
                // CartEntry.buildEntries with true, and each entry is wrapped, in order, as an
                // inner RecapItem of this adapter.
                adapter.postItems(CartEntry.buildEntries(
                    ProjectRecapView.classicUsage(configuration, controller.project).items,
                    true
                )
                    .fold(ArrayList<RecapAdapter.RecapItem>()) { carry, entry ->
                        carry.also { items -> items.add(adapter.RecapItem(entry)) }
                    })
                if (hadItems) adapter.notifyItemRangeChanged(0, adapter.getItemCount())
            }
        }

    }

    companion object
}
