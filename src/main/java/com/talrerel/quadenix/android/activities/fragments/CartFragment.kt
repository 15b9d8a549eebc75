/*
 * Shows the cart as a recycler list with a send button, and ties that list to a SearchView
 * controller for the cart and a RecapView for the sender panel. Both controllers are created in
 * onAttach and dropped in onDetach, and the adapter is built in onCreate, so the view and callback
 * methods rely on that order. onDismiss rebuilds the list from the controller's results.
 * Empty-state changes from the adapter switch the send button and the loading state. Part and slot
 * events are passed on to the cart controller unchanged.
 */
package com.talrerel.quadenix.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fragments.actions.CartSummaryUpdater
import app.gallery.CartAdapter
import app.callbacks2.ViewCallbacks
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import app.configurator2.AppController
import app.configurator2.ConfiguratorSettings
import app.configurator2.ConfiguratorSettings.ConfiguratorPanel
import app.search.ui.BaseView
import app.search.ui.RecapView
import app.search.ui.SearchView
import app.deeplink.QuoteLabels
import app.deeplink.getHolderString as holderString
import listeners.PartSlotListener
import app.adapter.RecyclerSetup
import app.adapter.SectionedAdapter
import app.project.sort.ConfigRow
import app.project.sort.ProjectRowItem
import coroutines.ExceptionUtils.formatLabel
import ui.widgets.AlphaFadeController
import ui.widgets.ResourceAwareViewHolder

class CartFragment : BaseFragment<CartFragment.CartViewHolder>(), ViewCallbacks, PartSlotListener,
    SectionedAdapter.EmptyStateListener {
    internal var cartController: SearchView? = null
    private var adapter: CartAdapter? = null
    override var senderController: RecapView? = null
    override fun createViewHolder(root: View): CartFragment.CartViewHolder {
        return CartViewHolder(root)
    }

    /**
     * Reloads the cart controller only when BaseActivity.shouldRefresh accepts the CART panel
     * against the panels given.
     */
    override fun setOptions(vararg options: ConfiguratorPanel) {
        if (BaseActivity.shouldRefresh(
                ConfiguratorPanel.CART,
                refreshables = *options
            )
        ) cartController!!.reload()
    }

    /**
     * The send button is enabled only when the cart has items and QuoteLabels allows sending for
     * this context. The loading flag is then set from the adapter's own empty state, not from the
     * argument.
     */
    override fun onEmptyStateChanged(isEmpty: Boolean) {
        onRecycler { holder: CartViewHolder ->
            holder.sendButton.isEnabled =
                isEmpty.not() && QuoteLabels.isQuoteSendable(holder.context)
        }
        messageDisplay!!.setLoading(!adapter!!.isEmptyState)
    }
    public override fun onDismiss() {
        // Records whether the adapter held any items before the new list is posted; only in that
        // case are all current positions reported as changed.
        val stateWasEmpty = adapter!!.itemCount > 0
        val list = ArrayList<CartAdapter.CartItem>()
        val results = cartController!!.results
        // With no results the list stays empty, so posting it clears the adapter. Otherwise one
        // item built from the display's layout id goes first, followed by one item per result row.
        if (!results.isEmpty()) {
            list.add(adapter!!.CartItem(messageDisplay!!.layoutId))
            for (row in cartController!!.results) {
                list.add(adapter!!.CartItem(row))
            }
        }

        adapter!!.postItems(list)
        if (stateWasEmpty) adapter!!.notifyItemRangeChanged(0, adapter!!.itemCount)
        onRecycler { holder: CartViewHolder ->
            holder.loadingView.flushPending()
        }
        // Runs last, after the new items are posted and the pending loading fade is flushed.
        onRecycler(CartSummaryUpdater(this))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        cartController =
            messageDisplay!!.createAdapter(BaseView.NavigationEntry.CART_IN_ACTIVITY) as SearchView
        // Initialize runs only when the controller is not yet ready, so an attach that reuses a
        // ready controller keeps its state. The listener added here is removed in onDetach.
        if (!cartController!!.isReady2) cartController!!.initialize(openingMode)
        cartController!!.addListener(this)

        senderController =
            messageDisplay!!.createAdapter(BaseView.NavigationEntry.SENDER_IN_ACTIVITY) as RecapView
        senderController!!.openFragment(openingMode, R.id.top_container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = CartAdapter(this)
        adapter!!.emptyStateListeners.add(this)
        // Called here so the button and loading state match the adapter before any change is
        // reported. This depends on messageDisplay already being set, because onEmptyStateChanged
        // dereferences it.
        onEmptyStateChanged(adapter!!.isEmptyState) // initialize holder state

        // The fragment is registered both as an empty-state listener and in configurationIds on
        // the same adapter.
        adapter!!.configurationIds.add(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_cart, container, false)
        attachContent(root, savedInstanceState)

        onRecycler { holder: CartViewHolder ->
            holder.sendButton.setOnClickListener { cartController!!.requestPriceRecap() }
            val rv = root.findViewById<RecyclerView>(R.id.fragment_cart_recycler)
            rv.setHasFixedSize(true)

            val emptyText = root.findViewById<View>(android.R.id.empty) as TextView
            emptyText.setText(R.string.sentence_empty_cart)

            val setup: RecyclerSetup = RecyclerSetup.createLinear(rv, adapter!!, RecyclerView.VERTICAL)
            // The empty-cart text view is handed to the setup as its empty view.
            setup.emptyView = emptyText
            addRecyclerSetup(setup)
        }
        return root
    }

    override fun onDetach() {
        // The listener is removed before the reference is cleared; calling this after
        // cartController is null would throw.
        cartController!!.removeListener(this)
        cartController = null
        senderController = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Repeats the loading update from onEmptyStateChanged once the view exists.
        messageDisplay!!.setLoading(!adapter!!.isEmptyState)
    }

    override fun onRefresh() {
        onRecycler { holder: CartViewHolder -> holder.loadingView.schedule() }
    }

    override fun onPartMoved(row: ConfigRow, position: Int) {
        cartController!!.onPartMoved(row, position)
    }

    override fun onPartInserted(row: ConfigRow, position: Int) {
        cartController!!.onPartInserted(row, position)
    }

    override fun onSlotChanged(
        item: ProjectRowItem,
        position: Int
    ) {
        cartController!!.onSlotChanged(item, position)
    }

    override fun onSlotRemoved(item: ProjectRowItem, position: Int) {
        cartController!!.onSlotRemoved(item, position)
    }

    /**
     * Views are looked up lazily on first access. loadingView exists only after onCreate, so
     * onRefresh and onDismiss must not reach it before then.
     */
    class CartViewHolder(root: View) : ResourceAwareViewHolder(root) {
        val priceZone by lazy {
            findView<View>(R.id.fragment_cart_clickable_price_zone)
        }
        val totalPrice by lazy { findView<TextView>(R.id.fragment_cart_total) }
        val indicativePrice by lazy { findView<TalrerelTextView>(R.id.fragment_cart_indicative_price) }
        val sendButton by lazy { findView<Button>(R.id.fragment_cart_button_send) }

        lateinit var loadingView: AlphaFadeController
        override fun onCreate(savedInstanceState: Bundle?) {
            val loadingString = resources.getString(R.string.loading)
            val loadingLayout = root.findViewById<View>(R.id.item_loading_layout)
            loadingView = AlphaFadeController(loadingLayout).also {
                (loadingLayout.findViewById<View>(R.id.item_loading_text) as TextView).setText(loadingString)
            }
            // Both price labels start invisible and are given only their fixed captions here.
            totalPrice.visibility = View.INVISIBLE
            val total = resources.getString(R.string.total)
            totalPrice.text = formatLabel(total)
            indicativePrice.visibility = View.INVISIBLE
            indicativePrice.text = holderString(R.string.indicated_price)

            sendButton.text = QuoteLabels.getQuoteLabel(
                context, AppController.session, QuoteLabels.LabelKey.SEND
            )
        }
    }

    companion object

}
