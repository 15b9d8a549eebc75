package controllers

import app.configurator.DisposableRegistry
import app.configurator.JobRegistry
import app.presenter.Presenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Base of the screen controllers: the started flag, and the subscriptions and jobs the controller
 * holds by key, which it drops on unbind.
 */
abstract class BaseController : Presenter {
    override var isStarted = false

    val subscriptions = DisposableRegistry()

    val jobs = JobRegistry(CoroutineScope(SupervisorJob() + Dispatchers.Main))

    open fun onStop() {
        isStarted = false
    }

    override fun stop() {
        onStop()
    }
}
