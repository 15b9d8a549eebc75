/*
 * Shows the user's bookmarked furniture in a grid, either inside a drawer or as a standalone
 * screen, depending on openingMode. onCreate builds the FurnitureAdapter and registers the
 * fragment as its item listener, and onAttach obtains a controller from messageDisplay for the
 * matching navigation entry. onCreateView lays out the grid and its empty state. setOptions
 * reloads the list when asked to refresh the BOOKMARKS panel: stored bookmark ids become Furniture
 * objects, which are collected on the main thread. The adapter callbacks open a configuration,
 * hand clicks to the controller, or toggle a bookmark and then request the same refresh.
 */
package com.talrerel.quadenix.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bookmarks.toggleBookmark
import app.bridge.FunctionBridge
import app.fragments.ConsumerAdapter
import app.fragments.SwitchedRunnable
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.acova.R
import app.search.ui.BaseFragmentView as BookmarksController
import app.search.ui.BaseView as Controller
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import app.configurator2.ConfiguratorSettings
import app.database.StorageHolder
import app.deeplink.ConfigurationConsumer
import app.deeplink.LoadConfigAction
import app.deeplink.getFlavorString
import diagnostics2.ErrorReport
import app.gallery.FurnitureAdapter
import app.fragments.actions.FurnitureLoadErrorHandler
import io.reactivex.rxjava3.internal.operators.flowable.FlowableToListSingle
import app.listeners.NeutralButtonListener
import app.configurator.ConfigurationHelper
import app.adapter.RecyclerSetup
import app.data.row.DataLayerRegistry
import app.util.ScaleType
import ui.widgets.ResourceAwareViewHolder
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function as RxFunction
import org.reactivestreams.Publisher
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class BookmarksFragment : BaseFragment<ResourceAwareViewHolder>(), FurnitureAdapter.FurnitureItemListener {

    /**
     * Created in onCreate and dereferenced with !! in onCreateView, so the view must not be built
     * before onCreate has run.
     */
    var adapter: FurnitureAdapter? = null

    /**
     * Non-null only between onAttach and onDetach; canSelectFurniture dereferences it with !!, so
     * clicks must arrive while the fragment is attached.
     */
    private var bookmarksController: BookmarksController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // messageDisplay must already be non-null here, or the !! throws.
        adapter = FurnitureAdapter(
            this,
            messageDisplay!!,
            null,
            ScaleType.FIT_CENTER,
            false,
            false
        )
        // Without this registration the adapter would not route item events to the callbacks
        // below.
        adapter!!.listeners.add(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The result is cast to BookmarksController, so createAdapter returning any other type
        // throws ClassCastException here.
        bookmarksController = messageDisplay!!.createAdapter(
            if (openingMode == BaseFragment.OpeningMode.DRAWER) {
                Controller.NavigationEntry.BOOKMARKS_IN_DRAWER
            } else {
                Controller.NavigationEntry.BOOKMARKS_IN_ACTIVITY
            }
        ) as BookmarksController
        // initialize runs only when isReady2 is false, so a controller that is already set up is
        // not initialized a second time on re-attach.
        if (!bookmarksController!!.isReady2) {
            bookmarksController!!.initialize(openingMode)
        }
    }

    override fun onDetach() {
        bookmarksController = null
        super.onDetach()
    }

    override fun setOptions(vararg refreshables: ConfiguratorSettings.ConfiguratorPanel) {
        // The spread operator forwards the vararg array unchanged; when shouldRefresh does not
        // report BOOKMARKS as needing a refresh, nothing is reloaded.
        if (!BaseActivity.shouldRefresh(ConfiguratorSettings.ConfiguratorPanel.BOOKMARKS, refreshables = *refreshables)) {
            return
        }
        // Bookmarked ids are resolved into the matching catalog furniture
        val bookmarkIds = StorageHolder.bookmarkStorage.observeFurnitureIds()
        // FlowableToListSingle gathers every item from bookmarkIds into one list, emitted once
        // that source completes. concatMapEager then maps the list through observeByIds and keeps
        // the outputs in source order. The two bufferSize arguments are maxConcurrency and
        // prefetch. The cast to List<Long> is unchecked.
        val furnitures = FlowableToListSingle(bookmarkIds).toFlowable().concatMapEager(
            FunctionBridge({ ids ->
                DataLayerRegistry.furnitureData.observeByIds(ids as List<Long>)
            }, 1) as RxFunction<Any, Publisher<Furniture>>,
            Flowable.bufferSize(),
            Flowable.bufferSize()
        )
        // A fresh list is made on each reload and shared by the item collector and the completion
        // runnable, so results from an earlier load are not mixed in.
        val furnitureItems = ArrayList<FurnitureAdapter.FurnitureItem>()
        // The subscription is registered under the single DATA key, so every reload uses the same
        // slot.
        disposableRegistry.replaceWith(LoadType.DATA) {
            // The three handlers are onNext, onError and onComplete; observeOn makes all of them
            // run on the main thread.
            furnitures.observeOn(AndroidSchedulers.mainThread()).subscribe(
                FunctionBridge(CollectFurnitureAction(furnitureItems, this) as (Any?) -> Unit, 12),
                ConsumerAdapter(BookmarkErrorHandler(this), 13),
                SwitchedRunnable(this, furnitureItems, 2)
            )
        }
    }

    /**
     * Keys for the disposableRegistry this fragment registers.
     */
    enum class LoadType {
        DATA
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_bookmarks_normal, container, false)
        attachContent(view, savedInstanceState)
        // Drawer mode and activity mode read different column-count resources.
        val columnsCount: Int = resources.getInteger(
            if (openingMode == BaseFragment.OpeningMode.DRAWER) R.integer.bookmarks_recyclers_indrawer_columns else R.integer.bookmarks_recyclers_columns
        )

        withView<BookmarksViewHolder> {
            emptyButton.setText(getFlavorString(this.context, R.string.catalog))
            emptyButton.setOnClickListener(NeutralButtonListener(
                this@BookmarksFragment, this, 2
            ))
            // The same margin is used for the spacing between items and for the recycler's side
            // padding, so the outer edges match the gaps.
            val margin: Int = this.resources.getDimensionPixelOffset(R.dimen.categorychild_recyclers_itemsmargin)
            val recyclerSetup = RecyclerSetup.createGrid(
                recyclerView,
                adapter!!,
                1
            )
            recyclerSetup.setSpanCount(columnsCount)
            recyclerSetup.addSpacing(margin)
            recyclerView.setPadding(margin, 0, margin, 0)
            recyclerView.setHasFixedSize(true)
            recyclerSetup.setEmptyView(emptyView)
            recyclerSetups.add(recyclerSetup)
            // apply is called only after span count, spacing and the empty view have been
            // configured.
            recyclerSetup.apply()

            // The title and back action-bar behavior are set only in drawer mode.
            if (openingMode == BaseFragment.OpeningMode.DRAWER) {
                setTitle(this@BookmarksFragment.getString(R.string.favorite))
                setActionBarBehavior(BaseActivity.ActionBarBehavior.BACK)
            }
        }

        return view
    }

    override fun createViewHolder(view: View): ResourceAwareViewHolder {
        return BookmarksViewHolder(view)
    }

    /**
     * Captures, removals and footer links need no handling in this list.
     */
    override fun onServerCaptureSelected(item: FurnitureAdapter.FurnitureItem, capture: ServerCapture) = Unit

    /**
     * One loadErrorHandler serves both the LoadConfigAction and the reading's error consumer, so
     * failures at either stage are handled for the same furniture.
     */
    override fun onFurnitureAction(item: FurnitureAdapter.FurnitureItem, furniture: Furniture) {
        val activity = requireActivity()
        val loadErrorHandler = FurnitureLoadErrorHandler(this, furniture)
        ConfigurationHelper.subscribeConfigurationReading(
            furniture.id(),
            null,
            disposableRegistry,
            ConfigurationConsumer(
                activity,
                CatalogItem.EndAction.VISUALIZE,
                LoadConfigAction(
                    disposableRegistry,
                    loadErrorHandler
                ),
                null,
                0
            ),
            FunctionBridge(loadErrorHandler as (Any?) -> Unit, 29) as Consumer<Throwable>
        )
    }

    override fun onFurnitureRemoved(item: FurnitureAdapter.FurnitureItem, furniture: Furniture) = Unit

    /**
     * The click goes to the controller, and false is returned to the adapter.
     */
    override fun canSelectFurniture(item: FurnitureAdapter.FurnitureItem, furniture: Furniture, position: Int): Boolean {
        bookmarksController!!.onFurnitureClicked(furniture)
        return false
    }

    /**
     * On success the Boolean result is ignored, and messageDisplay is asked to refresh the
     * BOOKMARKS panel. On failure the error report carries the furniture.
     */
    override fun onFurnitureVisualize(item: FurnitureAdapter.FurnitureItem, furniture: Furniture, position: Int) {
        toggleBookmark(
            furniture,
            disposableRegistry,
            { _: Boolean ->
                messageDisplay!!
                    .setOptions(ConfiguratorSettings.ConfiguratorPanel.BOOKMARKS)
            },
            { throwable: Throwable ->
                val report = ErrorReport.create(throwable)
                report.withFurniture(furniture)
                messageDisplay!!.handle(report.state)
            }
        )
    }

    override fun onFooterLinkClicked(link: String) = Unit

    /**
     * Each view is looked up lazily on first access and then cached. The button is searched only
     * within emptyView.
     */
    internal class BookmarksViewHolder(root: View) : ResourceAwareViewHolder(root) {
        override fun onCreate(savedInstanceState: Bundle?) = Unit

        val recyclerView: RecyclerView by lazy {
            findView<View>(R.id.fragment_bookmarks_recycler) as RecyclerView
        }
        val emptyView: View by lazy {
            findView(android.R.id.empty)
        }
        val emptyButton: TalrerelButton by lazy {
            emptyView.findViewById<TalrerelButton>(R.id.fragment_bookmarks_empty_button)
        }
    }

    companion object {
        /**
         * openingMode is stored in the arguments Bundle, which Android keeps when the fragment is
         * recreated.
         */
        fun newInstance(openingMode: BaseFragment.OpeningMode): BookmarksFragment {
            return BookmarksFragment().apply {
                arguments = Bundle().also { BaseFragment.putArguments(it, openingMode, null) }
            }
        }
    }
}
