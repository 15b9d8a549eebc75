/*
 * Shows configurable targets in a chooser list, using a ConfigurableTargetAdapter created once in
 * onCreate and bound to the recycler when the base class builds the view. A click on a target
 * passes it to the configurator presenter. Both target changes and onStart push a
 * ConfigurableTargetsUpdater through withView. The first visible item index is stored in the
 * navigation item when the view is destroyed and handed back in onDataShown. Because canChoose
 * returns false, the base class's refresh paths return before they would ever call prepareItems.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import app.configurator2.AppController
import app.adapter.RecyclerSetup
import app.chooser2.ConfigurableTargetAdapter
import app.configurator3.PartChooser
import app.deeplink.getFragmentString
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationTargets
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import listeners.ConfigurableTargetListener
import ui.widgets.ResourceAwareViewHolder
import chooser.ConfigurableTargetsUpdater

class ChooserConfigurableTargets :
    Chooser_Base(ChooserNavigationTargets.navigationEntry), ConfigurableTargetListener {
    var adapter: ConfigurableTargetAdapter? = null

    public override fun attachPartsView() =
        withView<Chooser_Base.ChooserViewHolder> {
            val dataRecycler = this.dataRecycler
            // The adapter is set in onCreate, which the fragment lifecycle runs before
            // onCreateView calls this method, so the non-null assertion holds there.
            val adapter = this@ChooserConfigurableTargets.adapter!!
            val setup = RecyclerSetup.Factory.createLinear(dataRecycler, adapter, 0)
            setup.addSpacing(
                resources.getDimensionPixelOffset(
                    R.dimen.furniture_part_recyclers_item_margins
                )
            )
            // The setup is given the holder's empty view, whose text the base class has already
            // set from getEmptyText.
            setup.emptyView = emptyView
            setup.dataListener = this@ChooserConfigurableTargets
            addRecyclerSetup(setup)
        }

    /**
     * Only reachable when canChoose returns true, and this class returns false, so calling it here
     * means the base class's choose gate was bypassed.
     */
    override fun prepareItems(
        selections: List<PartChooser.ChooserSelection>,
        categoriesMap: Map<PartChooser.ChooserSelection, PartChooser.ChooserCategory>
    ): () -> Unit {
        throw NotImplementedError("Prepare item is not implemented here and should not be called.")
    }

    override fun onTargetClicked(target: ConfigurableTarget) {
        AppController.getInstance().configurator().presenter.setTarget(target)
    }

    public override fun onTargetsChanged() {
        withView(ConfigurableTargetsUpdater(this))
    }

    /**
     * Lazy, so the string is looked up once, on the first getEmptyText call that the base class
     * makes while building the view.
     */
    private val noShadeText: String by lazy { getFragmentString(R.string.no_shade) }
    override fun getEmptyText(): String = noShadeText

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The guard keeps a single adapter and a single listener registration on this instance,
        // even if onCreate runs again.
        if (this.adapter == null) {
            val adapter = this.adapter ?: ConfigurableTargetAdapter(this)
            adapter.targetListeners.add(this)
            this.adapter = adapter
        }
    }

    public override fun onDestroyView() {
        // Runs before super.onDestroyView, while the recycler still exists, and saves its first
        // visible position into navigationItem.cachedIndex.
        RecyclerSetup.Factory.observeFirstVisibleItem<ResourceAwareViewHolder>(
            this,
            { (this as Chooser_Base.ChooserViewHolder).dataRecycler },
            { this.navigationItem.cachedIndex = it }
        )
        super.onDestroyView()
    }

    public override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        withView(ConfigurableTargetsUpdater(this))
    }

    public override fun onDataShown() {
        super.onDataShown()
        val adapter = this.adapter
        if (adapter != null)
            // Reuses the index saved in onDestroyView, so a recreated view can return to the
            // earlier scroll position.
            RecyclerSetup.Factory.applySpanCount<ResourceAwareViewHolder>(
                this,
                adapter,
                this.navigationItem.cachedIndex,
                { (this as Chooser_Base.ChooserViewHolder).dataRecycler }
            )
    }

    /**
     * Returning false makes the base class's setOptions and refreshContent exit early, so they
     * never build selections here.
     */
    override fun canChoose(): Boolean = false

    companion object
}
