/*
 * Supplies default presenter lifecycle behaviour: a started flag toggled by onStart and stop, plus
 * registries for Rx disposables and IO-dispatcher coroutine jobs that unbind releases.
 */
package app.presenter

import androidx.annotation.CallSuper
import app.configurator.DisposableRegistry
import app.configurator.JobRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.io.Serializable

abstract class BasePresenter : Presenter {
    private var started = false

    protected val disposables = DisposableRegistry()
    protected val scope = JobRegistry(CoroutineScope(Dispatchers.IO))

    @CallSuper
    override fun onStart() {
        started = true
    }

    final override val isStarted: Boolean
        get() = started

    @CallSuper
    override fun stop() {
        started = false
    }

    @CallSuper
    override fun bind() {
    }

    @CallSuper
    override fun onResume() {
    }

    @CallSuper
    override fun onPause() {
    }

    @CallSuper
    override fun unbind() {
        disposables.disposeAll()
        scope.cancelAll()
    }

    override fun restoreState(savedInstanceState: Map<Enum<*>, Serializable>?) {
    }

    override fun saveState(outState: MutableMap<Enum<*>, Serializable>) {
    }

}
