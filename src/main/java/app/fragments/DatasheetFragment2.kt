/*
 * Keeps one mutable configuration state per fragment and loads its configuration through
 * ConfigurationHelper, which reports results and errors to two consumer objects built around this
 * fragment. Listeners passed to select are sorted into two sets by the contracts they implement,
 * and setSelectedIndex and save call out to the item-selection set. The state's id and parametric
 * information are written to the saved-instance Bundle. On restore the state is cleared and
 * rebuilt through addParametricInformation. Reads still pending in loader are disposed when the
 * fragment pauses.
 */
package app.fragments

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Consumer
import android.os.Bundle
import app.configurator.ConfigurationHelper
import app.configurator.DisposableRegistry
import app.search.ui.BaseView.NavigationEntry
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import photo.contracts.Dismissible
import photo.contracts.ItemSelectionCallback
import photo.contracts.ParametricConfigurationContract
import util.AppUtils

class DatasheetFragment2(navigationEntry: NavigationEntry) :
    BaseFragmentController(navigationEntry), ParametricConfigurationContract {
    /**
     * Holds the subscriptions started in addParametricInformation so that onPause can dispose them
     * together.
     */
    val loader =
        DisposableRegistry()
    val listeners =
        ListenerRegistry()
    private val state = ParametricConfigurationContract.ConfigurationData()

    /**
     * There are two sets so that one object implementing both interfaces is kept in both, and
     * because they are HashSets, registering the same object twice leaves one entry.
     */
    class ListenerRegistry {
        val simpleListeners: HashSet<Dismissible> = HashSet()
        val itemListeners: HashSet<ItemSelectionCallback> = HashSet()
    }


    //region Public datasheet interface
    override fun data(): ParametricConfigurationContract.ConfigurationData {
        // Returns the live instance, so a caller's edits go straight into the state that restore
        // and reloads later overwrite.
        return state
    }

    override fun deselect(listener: Any?) {
        // Removes from both sets whatever the type, and removing an object that was never added
        // does nothing.
        listeners.simpleListeners.remove(listener)
        listeners.itemListeners.remove(listener)
    }

    override fun select(listener: Any?) {
        // An object implementing neither interface is ignored without error.
        if (listener is Dismissible) {
            listeners.simpleListeners.add(listener)
        }
        if (listener is ItemSelectionCallback) {
            listeners.itemListeners.add(listener)
        }
    }

    override fun setSelectedIndex(index: Int) {
        // The set is iterated directly, so a listener must not call select or deselect from inside
        // onItemSelected.
        for (listener in listeners.itemListeners) {
            listener.onItemSelected(index)
        }
    }

    override fun save() {
        // Forward.
        for (listener in listeners.itemListeners) {
            listener.onCancel()
        }
    }

    override fun hasChanges(): Boolean {
        // Compares by identity, so only these two exact entries report no changes and every other
        // entry reports changes.
        val instanceKey = instanceKey
        return (
            instanceKey !== NavigationEntry.DATASHEET_IN_VISUALIZATION &&
                instanceKey !== NavigationEntry.DATASHEET_REPLACEMENT_IN_VISUALIZATION
            )
    }
    //endregion

    //region Read / write states
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Keep configurations.
        outState.putSerializable(
            prefixedKey("Datasheet_Furniture_Id_Key"),
            state.id
        )
        outState.putSerializable(
            prefixedKey("Datasheet_Parametric_Key"),
            state.parametricInformation
        )
    }

    public override fun onRestoreInstanceState(bundle: Bundle?) {
        super.onRestoreInstanceState(bundle)
        // A null bundle leaves the current state untouched.
        if (bundle != null) {
            // Reset existing states.
            state.id = null
            state.parametricInformation = null
            state.configuration = null
            state.selectedOptions.clear()
            state.modified = false
            val furnitureId =
                bundle.getSerializable(
                    prefixedKey("Datasheet_Furniture_Id_Key")
                ) as Long?
            if (furnitureId != null) {
                val parametricInformation =
                    bundle.getSerializable(
                        prefixedKey("Datasheet_Parametric_Key")
                    ) as ParametricInformation?
                addParametricInformation(
                    furnitureId,
                    parametricInformation
                )
            }
        }
    }

    //endregion

    //region Datasheet modifications
    override fun reset() {
        // Runs once: after ready is set, later calls return at once.
        if (ready) {
            return
        }
        openingMode = (
            if (instanceKey.isInDrawer()) {
                BaseFragment.OpeningMode.DRAWER
            } else {
                BaseFragment.OpeningMode.NORMAL
            }
        )
        ready = true
    }

    override fun addParametricInformation(
        furnitureId: Long,
        parametricInformation: ParametricInformation?
    ) {
        // Also clears tabs and planAvailable, which restore does not clear itself, and then stores
        // the new id and information.
        state.id = null
        state.parametricInformation = null
        state.configuration = null
        state.selectedOptions.clear()
        state.modified = false
        state.tabs.clear()
        state.planAvailable = false
        state.id = furnitureId
        state.parametricInformation = parametricInformation
        // The subscription is added to loader, which sends a loaded Configuration to the first
        // consumer and a Throwable to the second.
        ConfigurationHelper.subscribeConfigurationReading(
            furnitureId,
            parametricInformation,
            loader,
            @Suppress("UNCHECKED_CAST")
            (DatasheetConfigurationConsumer(this, 0) as Consumer<Configuration>),
            @Suppress("UNCHECKED_CAST")
            (FurnitureDescriptionConsumer(this, 0) as Consumer<Throwable>)
        )
    }

    //endregion

    //region Reporting
    fun reportError(error: Throwable) {
        // Errors that arrive before reset has set ready are dropped, and activity!! throws if the
        // fragment is detached.
        if (ready) {
            activity!!.handle(AppUtils.resolveErrorMessage(error, activity!!))
        }
    }

    //endregion

    //region Operations
    override fun onPause() {
        // Cancels reads that are still running, and nothing in this class starts them again on
        // resume.
        loader.disposeAll()
    }
    //endregion
}
