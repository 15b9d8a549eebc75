/*
 * The cart screen keeps its rows in items, which reload fills from cartStorage on an io thread and
 * delivers on the main thread. The price properties and requestPriceRecap read only the CONFIG
 * rows of that list. Deleting goes through a confirmation dialog: showDeleteOneDialog records the
 * row in selectedItem, and the dialog's positive button builds a Completable that runs under the
 * REMOVE key of subscriptions. onPause disposes all running work and clears dialog callbacks, and
 * onStart dismisses delete dialogs that are still registered.
 */
package app.fragments

import android.content.DialogInterface
import android.util.Log
import app.callbacks2.ViewCallbacks
import app.configurator.ConfiguratorOpener
import app.configurator.DisposableRegistry
import app.database.StorageHolder
import app.dialog.BaseDialogFragment
import app.dialog.ConfirmDialog
import app.caldaro.ProjectEditState.ProjectOperation
import app.project.sort.ConfigRow
import app.project.sort.ProjectRow
import app.project.sort.ProjectRowItem
import app.search.ui.BaseView
import app.search.ui.SearchView
import app.deeplink.getFragmentString
import app.deeplink.getActivityString
import geometry.Rotation
import geometry.Transformations
import geometry.Translation
import app.util.Pair2
import com.google.common.collect.Lists
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.core.model.objects.runtime.price.ConfigurationPrices
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import diagnostics2.ErrorReport
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.internal.functions.ObjectHelper

/**
 * Controller of the cart screen: loads the cart items, asks for confirmation before removing
 * them and computes the cart prices.
 */
class CartController(entry: BaseView.NavigationEntry) :
    BaseFragmentController(entry), SearchView {

    companion object {
        const val NONE = 0
    }

    /**
     * Keys for entries in subscriptions, so the load started by reload and a removal are tracked
     * under separate keys.
     */
    enum class SubscriptionType {
        DATA_LOADING,
        REMOVE
    }

    /**
     * Each constant names one confirmation dialog; its tag is used to show the dialog and to find
     * it again in onStart and onPause.
     */
    enum class DialogTag {
        DELETE_ALL,
        DELETE_ONE_ITEM;

        /**
         * Builds, for example, "CartControllerDialog-DELETE_ALL" and passes it through the given
         * controller's prefixedKey.
         */
        fun tag(controller: BaseFragmentController): String {
            return controller.prefixedKey("CartControllerDialog-$name")
        }
    }

    /**
     * Holds the running Rx work of this screen; onPause disposes all of it.
     */
    private val subscriptions: DisposableRegistry = DisposableRegistry()
    /**
     * ViewCallbacks here get onRefresh at each reload and supply the senderController for
     * requestPriceRecap.
     */
    val listeners = ListenerSet()
    /**
     * Mixed CONFIG and PROJECT rows; results returns this same list rather than a copy.
     */
    val items = ArrayList<ProjectRow>()
    // Item waiting for the delete confirmation
    private var selectedItem: ProjectRow? = null

    /**
     * Title and message both use the empty_cart string, and the positive button is labelled empty;
     * deleteAllListener handles the answer.
     */
    override fun showEmptyCartDialog() {
        val dialog = ConfirmDialog.create(
            true,
            getActivityString(R.string.empty_cart),
            getActivityString(R.string.empty_cart),
            getActivityString(R.string.empty)
        )
        dialog.positiveCallback = deleteAllListener
        // activity!! throws if the controller is not attached to an activity.
        dialog.show(activity!!.supportFragmentManager, DialogTag.DELETE_ALL.tag(this))
    }

    /**
     * The setters act on the result of copy() rather than on the row's own configuration: its id
     * is set to -1 and its transformations to a new Translation and Rotation before it is opened
     * with CLEAN_LOAD_CONFIG.
     */
    override fun onPartMoved(part: ConfigRow, index: Int) {
        val configuration = part.recap.configuration.copy()
        configuration.setId(-1L)
        configuration.setTransformations(Transformations(Translation(), Rotation()))
        val currentActivity = activity!!
        ConfiguratorOpener.openConfiguration(
            subscriptions,
            configuration,
            ProjectOperation.CLEAN_LOAD_CONFIG,
            SwitchedErrorConsumer(activity!!::onError, currentActivity, 2)
        )
    }

    /**
     * Both this callback and onSlotRemoved lead to the single-item delete confirmation.
     */
    override fun onPartInserted(part: ConfigRow, index: Int) {
        showDeleteOneDialog(part)
    }

    override fun onSlotRemoved(item: ProjectRowItem, index: Int) {
        showDeleteOneDialog(item)
    }

    /**
     * Opens a copy of the row's project whose id is set to -1 and whose name is cleared.
     */
    override fun onSlotChanged(item: ProjectRowItem, index: Int) {
        val project = item.project.copy()
        project.setId(-1L)
        project.setName("")
        ConfiguratorOpener.openProject(
            subscriptions,
            SwitchedErrorConsumer(this, project, 1),
            project
        )
    }

    /**
     * The dialogs can still be registered after pause, so clearCallbacks is called on each one
     * found under the two tags.
     */
    override fun onPause() {
        subscriptions.disposeAll()
        for (dialogTag in DialogTag.values()) {
            val dialog = activity!!.supportFragmentManager.findFragmentByTag(dialogTag.tag(this))
                as BaseDialogFragment?
            dialog?.clearCallbacks()
        }
    }

    override fun removeListener(listener: Any) { listeners.set.remove(listener) }
    override fun initialize(openingMode: BaseFragment.OpeningMode) { this.openingMode = openingMode; ready = true }
    /**
     * Total over CONFIG rows only, each passed as a (quantity, configuration) pair. For example,
     * config rows with quantities 2 and 1 plus one project row give two pairs, (2, c1) and (1,
     * c2).
     */
    override val query: String? get() = ConfigurationPrices.priceForCartTotal(
        items.filter { it.key == ProjectRow.RowType.CONFIG }
            .map { (it as ConfigRow).recap }
            .map { Pair2(it.quantity, it.configuration) }
    )
    /**
     * Objects that are not ViewCallbacks are silently ignored, while removeListener accepts any
     * object.
     */
    override fun addListener(listener: Any) { if (listener is ViewCallbacks) listeners.set.add(listener) }

    override val results: List<ProjectRow> get() = items

    /**
     * Dismisses any delete dialog still registered under its tag, for instance one whose callbacks
     * onPause cleared.
     */
    override fun onStart() {
        val deleteAllDialog = activity!!.supportFragmentManager.findFragmentByTag(
            DialogTag.DELETE_ALL.tag(this)
        ) as ConfirmDialog?
        deleteAllDialog?.dismiss()
        val deleteOneItemDialog = activity!!.supportFragmentManager.findFragmentByTag(
            DialogTag.DELETE_ONE_ITEM.tag(this)
        ) as ConfirmDialog?
        deleteOneItemDialog?.dismiss()
    }

    /**
     * Listeners are told to refresh before the load starts, and rows are collected into a fresh
     * list. Because observeOn targets the main thread, newItems.add and the completion both run
     * there.
     */
    override fun reload() {
        listeners.set.forEach { it.onRefresh() }
        val newItems = ArrayList<ProjectRecapView>()
        subscriptions.replaceWith(SubscriptionType.DATA_LOADING) {
            val table = StorageHolder.cartStorage
            // BUFFER lets selectAll push every recap without dropping any, whatever the downstream
            // demand.
            Flowable.create<ProjectRecapView>({ emitter -> table.selectAll(emitter) }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { newItems.add(it) },
                    { activity!!.handle(ErrorReport.writer.silentReport(it).state) },
                    // The old items are replaced only on completion (rows grouped by project, then
                    // posted), so a failed load keeps the previous list.
                    SwitchedRunnable(this, newItems, 0)
                )
        }
    }

    /**
     * Sends the recaps of CONFIG rows through the first listener with a non-null senderController.
     * The !! throws if no listener has one. The success and error callbacks are empty.
     */
    override fun requestPriceRecap() {
        val results = ArrayList<ProjectRecapView>()
        for (item in items) {
            if (item.key == ProjectRow.RowType.CONFIG) {
                results.add((item as ConfigRow).recap)
            }
        }
        val settings = listeners.set.firstNotNullOfOrNull { it.senderController }!!
        settings.startRecapSend(results, {}, {})
    }

    /**
     * Uses the same CONFIG-row pairs as query, but formats them with priceForDetailPopup.
     */
    override val hint: String get() = ConfigurationPrices.priceForDetailPopup(
        items.filter { it.key == ProjectRow.RowType.CONFIG }
            .map { (it as ConfigRow).recap }
            .map { Pair2(it.quantity, it.configuration) }
    )

    /**
     * selectedItem must be set before the dialog is shown, because deleteItemListener reads it
     * when a button is pressed.
     */
    fun showDeleteOneDialog(item: ProjectRow) {
        this.selectedItem = item
        val dialog = ConfirmDialog.create(
            true,
            getActivityString(R.string.delete),
            getActivityString(R.string.remove_from_cart),
            getActivityString(R.string.delete)
        )
        dialog.positiveCallback = deleteItemListener
        dialog.show(activity!!.supportFragmentManager, DialogTag.DELETE_ONE_ITEM.tag(this))
    }

    /**
     * A positive answer schedules CartSubscriber under REMOVE; any other button is only logged.
     */
    private val deleteAllListener: (DialogInterface, Int) -> Unit = { _, which ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                subscriptions.replaceWith(SubscriptionType.REMOVE, CartSubscriber(this))
            }
            else -> {
                Log.i("TalrerelCartFragment", "Empty dialog button not handled.")
            }
        }
    }

    /**
     * Builds the removal for the remembered row. If selectedItem is null, or the row type is
     * neither CONFIG nor PROJECT, pending stays null and nothing is scheduled.
     */
    private val deleteItemListener: (DialogInterface, Int) -> Unit = { _, which ->
        var pending: Completable? = null
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                if (selectedItem != null) {
                    when (selectedItem!!.key) {
                        // A config row removes a single cart entry, using the recap id in a
                        // one-element list.
                        ProjectRow.RowType.CONFIG -> {
                            val table = StorageHolder.cartStorage
                            pending = table.deleteCartItems(
                                Lists.newArrayList((selectedItem as ConfigRow).recap.id)
                            )
                        }

                        // A project row streams the ids of its cart entries and deletes each one
                        // separately. delayErrors is false, so the first failure ends the whole
                        // Completable. maxConcurrency is Int.MAX_VALUE, so all the deletes may run
                        // at once.
                        ProjectRow.RowType.PROJECT -> {
                            val table = StorageHolder.cartStorage
                            val projectId = (selectedItem as ProjectRowItem).project.id()
                            val projectItems = Flowable.create<Long>(
                                { emitter -> table.selectProjectItems(projectId, emitter) },
                                BackpressureStrategy.BUFFER
                            )
                            val removeItem = { itemId: Long -> table.deleteCartItems(Lists.newArrayList(itemId)) }
                            ObjectHelper.verifyPositive(Int.MAX_VALUE, "maxConcurrency")
                            pending = projectItems.flatMapCompletable(removeItem, false, Int.MAX_VALUE)
                        }

                        else -> Unit
                    }

                    if (pending != null) {
                        subscriptions.replaceWith(
                            SubscriptionType.REMOVE,
                            CartSingleFactory(pending, this)
                        )
                    }
                }
            }
            // Only the negative button clears the selection, so after a positive answer
            // selectedItem still holds the row.
            DialogInterface.BUTTON_NEGATIVE -> selectedItem = null
            else -> Log.i("TalrerelCartActivity", "Delete dialog button not handled.")
        }
    }

    /**
     * Backed by a HashSet, so adding the same listener twice leaves one entry.
     */
    class ListenerSet {
        val set = HashSet<ViewCallbacks>()
    }
}
