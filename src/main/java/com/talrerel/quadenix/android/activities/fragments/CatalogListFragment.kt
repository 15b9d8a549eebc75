/*
 * Lists catalogs in a recycler and passes the chosen catalog to a CatalogView controller created
 * in onAttach. The adapter is built in onCreate and laid out in onCreateView. setOptions fills an
 * empty adapter by streaming catalogs from DataLayerRegistry on the io scheduler and posting them
 * on the main thread once the stream completes.
 */
package com.talrerel.quadenix.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.gallery.CatalogAdapter
import catalog.CatalogView
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.objects.server.Catalog
import app.configurator2.ConfiguratorSettings.ConfiguratorPanel
import listeners.CatalogListener
import app.adapter.RecyclerSetup
import app.data.row.DataLayerRegistry
import ui.widgets.ResourceAwareViewHolder
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class CatalogListFragment : BaseFragment<CatalogListFragment.CatalogViewHolder>(), CatalogListener {
    var catalogController: CatalogView? = null
    var adapter: CatalogAdapter? = null
    override fun createViewHolder(root: View): CatalogListFragment.CatalogViewHolder {
        return CatalogViewHolder(root)
    }

    /**
     * Loads only when shouldRefresh passes with no panel given and the adapter has no items, so
     * repeated calls do not reload a filled list.
     */
    override fun setOptions(vararg options: ConfiguratorPanel) {
        if (BaseActivity.shouldRefresh(
                null,
                refreshables = *options
            ) && adapter!!.itemCount <= 0
        ) {
            // The collector adds to this shared list, and the completion callback posts the same
            // list to the adapter.
            val list = ArrayList<CatalogAdapter.CatalogItem>()
            disposableRegistry.replaceWith(RefreshType.CATALOG) {
                val dataManager: DataLayerRegistry = DataLayerRegistry.instance!!
                // Read here, outside the emitter lambda, so the io thread never touches the
                // controller.
                val hasSearch: Boolean = catalogController!!.isSearchEnabled
                Flowable.create<Catalog>(
                    { emitter ->
                        dataManager.catalogData.listCatalogs(hasSearch).forEach { emitter.onNext(it) }
                        // onComplete triggers the final callback that posts the list, so the
                        // adapter is updated only once, after every catalog has been emitted.
                        emitter.onComplete()
                    }, BackpressureStrategy.BUFFER
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        CollectCatalogAction(list, this),
                        CatalogErrorHandler(this)
                    ) { adapter!!.postItems(list) }
            }
        }
    }

    override fun onCatalogChanged(catalog: Catalog) {
        catalogController!!.setCatalog(catalog)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        catalogController = messageDisplay!!.createAdapter(
            navigationEntry!!
        ) as CatalogView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // hasFilterableItems reads the controller created in onAttach, which runs before onCreate.
        adapter = CatalogAdapter(this, hasFilterableItems())
        adapter!!.listeners.add(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflateView(inflater, container, savedInstanceState, R.layout.basic_recycler)
        onRecycler { holder: CatalogViewHolder ->
            holder.recycler.setHasFixedSize(true)
            val setup: RecyclerSetup =
                RecyclerSetup.createLinear(
                    holder.recycler,
                    adapter!!,
                    if (hasFilterableItems()) 0 else RecyclerView.VERTICAL
                )
            setup.addSpacing(holder.resources.getDimensionPixelOffset(R.dimen.catalog_recyclers_itemsmargin))
            recyclerSetups.add(setup)
            setup.apply()
        }
        return root
    }

    override fun onDetach() {
        catalogController = null
        super.onDetach()
    }

    private fun hasFilterableItems(): Boolean {
        // Returns false when the controller or its navigator is null. Returns true only when
        // isLoading returns exactly true.
        return (catalogController != null) && (catalogController!!.navigator
            ?.isLoading() ==
                true)
    }

    private enum class RefreshType {
        CATALOG
    }

    class CatalogViewHolder(root: View) : ResourceAwareViewHolder(root) {
        val recycler by lazy {
            findView<RecyclerView>(R.id.recycler)
        }
    }

    companion object
}
