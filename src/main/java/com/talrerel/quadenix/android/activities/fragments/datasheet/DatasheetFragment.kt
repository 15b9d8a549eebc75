/*
 * Shows one catalog furniture's datasheet from the configuration held by the catalog screen's
 * datasheet controller. onAttach takes the catalog view and registers this fragment with its
 * controller, and onCreate has the controller read a configuration only for another furniture.
 * onDismiss fills the photo and posts the controller's tabs, once from onCreateView and again once
 * the controller has read the configuration; bind fills each tab's holder by its type. Album picks
 * open an album fragment over the screen under ALBUM_TAG, which onCancel removes; onDetach
 * unregisters the fragment and drops both references.
 */
package com.talrerel.quadenix.android.activities.fragments.datasheet

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RecyclerSetup
import app.data.row.DataLayerRegistry
import app.deeplink.GlideUtils
import app.deeplink.getFlavorString
import app.gallery.DescriptionAdapter
import app.gallery.PhotoAdapter
import app.ui.click.ConfigurationClickAction
import app.ui.click.FurnitureDescriptionHolder
import app.util.ScaleType
import catalog.CatalogView
import com.bumptech.glide.Glide
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.quadenix.core.model.enums.prices.UserPriceChoice
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import photo.contracts.Dismissible
import photo.contracts.ItemSelectionCallback
import photo.contracts.ParametricConfigurationContract
import ui.adapter.ChooserItemData

/**
 * The datasheet of one furniture of the catalog: its photo over a list of description tabs
 * (album, details and price with the visualize and cart buttons, more information, description),
 * read from the catalog screen's datasheet controller.
 */
class DatasheetFragment : BaseFragment<FurnitureDescriptionHolder>(), Dismissible, ItemSelectionCallback {

    /** The datasheet controller of the catalog screen: it loads the item's configuration. */
    var presenter: ParametricConfigurationContract? = null
        /**
         * Set only in onAttach and cleared in onDetach.
         */
        private set
    /**
     * Taken in onAttach; the visualize and cart buttons of the details tab act on it.
     */
    private var catalogView: CatalogView? = null
    private var adapter: DescriptionAdapter? = null

    /**
     * Lazy, so the arguments are first read in onCreate; either !! throws if the nested bundle or
     * its item is missing.
     */
    private val catalogItem: CatalogItem by lazy {
        requireArguments().getBundle("DATASHEET_INNER_BUNDLE_KEY")!!
            .getParcelable<CatalogItem>("DATASHEET_CATALOG_ITEM_KEY")!!
    }

    override fun createViewHolder(view: View): FurnitureDescriptionHolder = FurnitureDescriptionHolder(view)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if the message display or the navigation entry is null at attach time, or if the
        // adapter made for the entry is not a CatalogView.
        val view = messageDisplay!!.createAdapter(navigationEntry!!) as CatalogView
        catalogView = view
        // select registers this fragment for the controller's callbacks; onDetach undoes it with
        // deselect.
        presenter = view.searchControls.also { it.select(this) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = DescriptionAdapter(this, object : DescriptionAdapter.DescriptionBinder {
            override fun bindTab(holder: ChooserItemData, tab: DescriptionAdapter.TabItem) = bind(holder, tab)
        })
        // The configuration is read again only for another furniture than the one the controller holds.
        val furnitureId = catalogItem.configurationPair!!.id
        // A local copy is needed because a var property can't be smart-cast; !! throws if onAttach
        // set no controller.
        val presenter = presenter!!
        if (presenter.data().id != furnitureId) {
            // For example, if the controller holds furniture 12 and this item is 15, furniture 15
            // is read with the catalog view's parametric information; if the item is 12, nothing
            // is read.
            presenter.addParametricInformation(furnitureId, catalogView!!.parametricInformation())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflateView(inflater, container, savedInstanceState, R.layout.fragment_datasheet)
        withView {
            // The adapter made in onCreate backs a vertical list; onCreate always runs before
            // onCreateView, so the !! holds.
            addRecyclerSetup(RecyclerSetup.createLinear(recyclerView, adapter!!, RecyclerView.VERTICAL))
            recyclerView.addOnScrollListener(DatasheetScrollListener(this@DatasheetFragment))
        }
        // A configuration already read is shown at once; otherwise onDismiss shows it once read.
        onDismiss()
        return view
    }

    override fun onDetach() {
        // Deselected before the references are cleared, so the controller stops calling back into
        // a detached fragment.
        presenter?.deselect(this)
        presenter = null
        catalogView = null
        super.onDetach()
    }

    /** The controller has read the configuration: the photo and the tabs show it. */
    override fun onDismiss() {
        // Returns while the controller holds no configuration yet, or after onDetach has cleared
        // the controller.
        val configuration = presenter?.data()?.configuration ?: return
        val furniture = configuration.furniture()
        withView {
            val mainPhoto = furniture.mainPhoto()
            if (mainPhoto != null) {
                photo.visibility = View.VISIBLE
                photo.set(
                    Glide.with(this@DatasheetFragment)
                        .load(mainPhoto)
                        .apply(GlideUtils.getRequestOptions(ScaleType.FIT_CENTER))
                )
            } else {
                // Without a main photo the view is hidden rather than left showing an earlier
                // image.
                photo.visibility = View.GONE
            }
        }
        // The controller may call back between onAttach and onCreate, before the adapter exists;
        // the tabs are then posted by the onDismiss call in onCreateView.
        val adapter = adapter ?: return
        // The controller built the description tabs when it read the configuration.
        adapter.postItems(presenter!!.data().tabs.map { adapter.DescriptionItem(it) })
    }

    private fun bind(holder: ChooserItemData, tab: DescriptionAdapter.TabItem) {
        // A tab bound before the configuration is read is left unchanged.
        val configuration = presenter?.data()?.configuration ?: return
        val furniture = configuration.furniture()
        val context = requireContext()
        when (tab.type) {
            FurnitureDescTabs.DETAILS -> with(holder as DescriptionAdapter.DetailsViewHolder) {
                nameView.text = furniture.name()
                // The price, its indicative label and the ecotax follow displayPrice with the
                // ENABLED choice; hidden fields get null text so a recycled holder shows no old
                // value.
                val showPrice = furniture.displayPrice(UserPriceChoice.ENABLED)
                priceView.visibility = if (showPrice) View.VISIBLE else View.GONE
                indicativePriceView.visibility = priceView.visibility
                priceView.text = if (showPrice) furniture.priceAsString() else null
                priceIconView.visibility = View.GONE
                // Shown only with the price and for a strictly positive ecotax: a null ecotax
                // hides it, and so does a zero ecotax, whose signum is 0.
                val hasEcotax = showPrice && furniture.ecotax() != null && furniture.ecotax().signum() > 0
                ecotaxView.visibility = if (hasEcotax) View.VISIBLE else View.GONE
                ecotaxView.text = if (hasEcotax) furniture.ecotaxAsString() else null
                // Emptied on each bind, since a recycled holder would otherwise keep the buttons
                // added by an earlier bind.
                buttonsContainer1.removeAllViews()
                buttonsContainer2.removeAllViews()
                val catalogView = catalogView ?: return
                buttonsContainer1.addView(TalrerelButton(context).apply {
                    text = context.getFlavorString(R.string.display_in_3d)
                    val visualize = ConfigurationClickAction(catalogView, configuration)
                    setOnClickListener { visualize(it) }
                })
                // The add-to-cart button appears only when the version data enables the cart.
                if (DataLayerRegistry.versionData.showCart()) {
                    buttonsContainer2.addView(TalrerelButton(context).apply {
                        text = context.getFlavorString(R.string.add_to_cart)
                        setOnClickListener { catalogView.onFurnitureFlagged(furniture, false) }
                    })
                }
            }
            FurnitureDescTabs.DETAILS_MORE -> with(holder as DescriptionAdapter.MoreInfoViewHolder) {
                // Both containers are emptied for reuse; only the first gets a row, and only for a
                // non-empty reference.
                moreInfoContainer.removeAllViews()
                moreInfoContainer2.removeAllViews()
                val reference = furniture.reference()
                if (reference.isNotEmpty()) {
                    withView { addTextDetail(moreInfoContainer, context.getFlavorString(R.string.reference), reference, true) }
                }
            }
            FurnitureDescTabs.FULL_DESC -> with(holder as DescriptionAdapter.FullDescViewHolder) {
                // The collection name shows only when the configuration has a collection; the
                // collection description is always hidden.
                val collection = if (configuration.hasCollection()) furniture.collection() else null
                collectionNameView.visibility = if (collection != null) View.VISIBLE else View.GONE
                collectionNameView.text = collection?.name()
                collectionDescriptionView.visibility = View.GONE
                descriptionView.text = furniture.description()
            }
            FurnitureDescTabs.ALBUM -> with(holder as DescriptionAdapter.AlbumViewHolder) {
                val photos = PhotoAdapter(this@DatasheetFragment).withPhotoStyle(ScaleType.FIT_CENTER)
                // A tapped photo goes to the controller, which opens the album at it (onItemSelected).
                photos.listeners.add(DatasheetPositionListener(this@DatasheetFragment))
                albumRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                albumRecycler.adapter = photos
                photos.postItems(furniture.albumPhotos().mapIndexed { index, photo -> photos.createItem(index, photo) })
            }
            FurnitureDescTabs.DIVIDER -> Unit
        }
    }

    /** A photo of the album picked: the album opens over the screen at that photo. */
    override fun onItemSelected(itemPosition: Int) {
        // The album gets this fragment's navigation entry and the picked position as its
        // arguments.
        val entry = navigationEntry
        // replace on the overlay container removes any overlay already there, so picking again
        // shows one album, not two.
        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(R.id.base_overlay_container, FurnitureAlbumFragment().apply {
                arguments = Bundle().also {
                    BaseFragment.putArguments(it, BaseFragment.OpeningMode.NORMAL, entry)
                    it.putInt("INITIAL_POSITION_KEY", itemPosition)
                }
            }, ALBUM_TAG)
            .commit()
    }

    /** The album is closed (a tap on it). */
    override fun onCancel() {
        val manager = requireActivity().supportFragmentManager
        // When no album is open, no fragment is found under the tag and nothing happens.
        manager.findFragmentByTag(ALBUM_TAG)?.let { manager.beginTransaction().remove(it).commit() }
    }

    companion object {
        /**
         * Shared by onItemSelected and onCancel, so the album that was added can be found again.
         */
        private const val ALBUM_TAG = "FurnitureAlbumFragmentTag"
    }

}
