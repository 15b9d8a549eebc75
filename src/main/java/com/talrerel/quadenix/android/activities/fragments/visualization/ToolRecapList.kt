/*
 * Lists a controller's configurations in a vertical recycler and forwards a chosen configuration
 * to the controller so it shows its details. The controller comes from messageDisplay on attach
 * and is initialised there. onCreate builds a ConfigurationAdapter with the fragment as its
 * listener, and onCreateView binds that adapter through a recycler setup whose layout manager
 * stacks from the end. setOptions reposts the whole configuration list when
 * BaseActivity.shouldRefresh accepts the given panels, and onStart calls it with no panels.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.gallery.ConfigurationAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.util.recycler.LinearLayoutManager
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import app.configurator2.ConfiguratorSettings
import app.search.ui.ProjectDetailView
import ui.widgets.ResourceAwareViewHolder
import app.util.ScaleType
import listeners.ConfigurationListener2
import app.adapter.RecyclerSetup

class ToolRecapList : BaseFragment<ResourceAwareViewHolder>(), ConfigurationListener2 {
    private var controller: ProjectDetailView? = null
    private var adapter: ConfigurationAdapter? = null

    override fun createViewHolder(root: View): ResourceAwareViewHolder = ViewHolder(root)

    override fun setOptions(vararg refreshables: ConfiguratorSettings.ConfiguratorPanel) {
        super.setOptions(*refreshables)
        val controller: ProjectDetailView? = controller
        // After the base call, the method returns early when the controller or the adapter is
        // missing, for example before onAttach or after onDetach.
        if (controller == null) return

        val adapter: ConfigurationAdapter? = adapter
        if (adapter == null) return

        // Each configuration becomes one ConfigurationItem, in the controller's order, and the
        // whole list is posted in a single call.
        if (BaseActivity.shouldRefresh(null, refreshables = *refreshables)) {
            adapter.postItems(controller.configurations
                .fold(ArrayList<ConfigurationAdapter.ConfigurationItem>()) { carry, configuration ->
                    carry.also { items -> items.add(adapter.ConfigurationItem(configuration)) }
                })
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException when the created adapter is not a ProjectDetailView,
        // and the !! operators throw if messageDisplay or navigationEntry is null.
        val controller = messageDisplay!!.createAdapter(navigationEntry!!) as ProjectDetailView
        this.controller = controller
        controller.init()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = ConfigurationAdapter(this, ScaleType.CENTER_CROP).also { adapter ->
            adapter.listeners.add(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.basic_recycler, container, false)

        attachContent(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.recycler).let { recycler ->
            recycler.setHasFixedSize(true)
            // This throws if onCreate has not built the adapter before the view is created.
            val adapter = adapter!!
            RecyclerSetup
                .build(
                    LinearLayoutManager(recycler.context, RecyclerView.VERTICAL)
                        .also { manager -> manager.setStackFromEnd(true) },
                    recycler, adapter
                )
                .also { setup ->
                    recyclerSetups.add(setup)
                    // The setup is added to recyclerSetups before apply() runs on it.
                    setup.apply()
                }
        }

        return view
    }

    override fun onDetach() {
        controller = null
        super.onDetach()
    }


    override fun onStart() {
        super.onStart()
        // Calling setOptions with no panels passes an empty array to shouldRefresh, which decides
        // whether the list is reposted.
        setOptions()
    }

    override fun onConfigurationChosen(configuration: Configuration) {
        // The !! throws if a configuration is chosen after onDetach has cleared the controller.
        controller!!.showDetails(configuration)
    }

    class ViewHolder(root: View) : ResourceAwareViewHolder(root) {
        override fun onCreate(savedInstanceState: Bundle?) {
        }
    }

    companion object
}
