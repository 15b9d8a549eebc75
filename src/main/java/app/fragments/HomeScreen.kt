/*
 * Fragment controller for the home screen that ties the fragment lifecycle to the top bar from
 * AppController's chooser state and to a waiting-overlay helper. bind stores the activity,
 * subscribes orderedEvents on the main thread under the ORDERED_EVENTS key, marks the screen
 * ready, registers itself with the activity's ConfiguratorDelegate, then binds the top bar and
 * refreshes the chooser. unbind undoes these steps and disposes the subscriptions. onStart
 * attaches the overlay helper to the activity's overlay container and onPause detaches it. Top bar
 * flags are saved into the Bundle by enum name and restored by matching ConfiguratorFlag names.
 */
package app.fragments

import android.os.Bundle
import app.android.ConfiguratorDelegate
import app.configurator.DisposableRegistry
import app.configurator2.AppController
import app.configurator3.ConfiguratorView.ConfiguratorFlag
import app.search.ui.GdxFragmentView
import app.search.ui.BaseView.NavigationEntry
import app.visualization.ar.WaitingDialogHelper
import com.talrerel.quadenix.android.activities.BaseActivity
import java.io.Serializable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.subjects.PublishSubject

class HomeScreen (navigationEntry: NavigationEntry) : BaseFragmentController(navigationEntry), GdxFragmentView {

    /**
     * Holds the orderedEvents subscription made in bind, and unbind disposes everything in it.
     */
    val eventCache = DisposableRegistry()
    /**
     * Closures pushed here run one at a time on the AndroidSchedulers.mainThread() scheduler, but only while the
     * screen is bound.
     */
    val orderedEvents = PublishSubject.create<() -> Unit>().toSerialized()

    /**
     * ShowDialogAction checks this helper's waitingDialogShown flag before showing anything, and
     * onStart sets that flag while onPause clears it.
     */
    val overlayController = WaitingDialogHelper()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Each key is stored under its enum name, which is the name onRestoreInstanceState looks
        // up; values must be Serializable to go into the Bundle.
        val flags = mutableMapOf<Enum<*>, Serializable>()
        AppController.getChooserState().getTopBar().saveState(flags)
        for ((key, value) in flags)
            outState.putSerializable(key.name, value)
    }

    /**
     * Both conditions are needed: the ready flag set by bind or setReady, and a started chooser
     * state.
     */
    override val isReady2: Boolean
        get() = ready && AppController.getChooserState().isStarted

    override fun onPause() {
        // Clearing the flag first makes ShowDialogAction drop requests while paused, and nulling
        // the views leaves the helper with no references to this activity's views.
        overlayController.waitingDialogShown = false
        overlayController.viewHolder.run {
            container = null
            checkBox = null
            buttonView = null
            waitingView = null
        }
        AppController.getChooserState().getTopBar().stop()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // A null bundle passes null to restoreState. Otherwise the map keeps ConfiguratorFlag
        // declaration order, because LinkedHashMap preserves insertion order.
        AppController.getChooserState().getTopBar()
            .restoreState(savedInstanceState?.run {
                LinkedHashMap<Enum<*>, Serializable>()
                    .also { flagsMap ->
                        // only flags present in the bundle are restored
                        for (flagEnumValue in ConfiguratorFlag.values()) {
                            getSerializable(flagEnumValue.name)?.let { flagsMap[flagEnumValue] = it }
                        }
                    }
            })
    }

    override fun onStart() {
        // onStart needs an attached activity, because activity!! throws otherwise. Old child views
        // are cleared before the new container is set and bindViews runs.
        val overlayContainer = activity!!.overlayContainer
        overlayController.run {
            viewHolder.run {
                checkBox = null
                buttonView = null
                waitingView = null
                container = overlayContainer
                bindViews()
            }
            waitingDialogShown = true
        }
        AppController.getChooserState().getTopBar().onStart()
    }

    override fun bind(activity: BaseActivity) {
        this.activity = activity
        // A PublishSubject does not replay, so closures pushed before this subscription exists are
        // lost. Subscribing before ready is set means closures pushed once the screen is ready are
        // delivered.
        eventCache.replaceWith("ORDERED_EVENTS") {
            orderedEvents.observeOn(AndroidSchedulers.mainThread()).subscribe {
                it()
            }
        }
        ready = true
        ConfiguratorDelegate.get(activity).controller = this
        AppController.getChooserState().getTopBar().bind()
        AppController.getChooserState().refresh()
    }

    override fun unbind() {
        AppController.getChooserState().getTopBar().unbind()
        // The delegate is cleared only if it still points at this screen, so unbinding an older
        // screen leaves a newer one on the same activity in place.
        if (ConfiguratorDelegate.get(activity!!).controller == this) {
            ConfiguratorDelegate.get(activity!!).controller = null
        }
        // Disposing here ends delivery of orderedEvents closures once the screen is unbound.
        eventCache.disposeAll()
        super.unbind()
    }

    override fun setReady(value: Boolean) {
        ready = value
    }

    override fun exit() { }

    override fun onReturn() {
        AppController.getChooserState().getTopBar().onPause()
    }

    override fun onResume() {
        AppController.getChooserState().getTopBar().onResume()
    }
}
