/*
 * Routes a thrown error to the presenter, which runs a ShowControllerError built from it with its
 * controller.
 */
package app.configurator3

import app.configurator4.ConfiguratorPresenter

internal class ErrorEventDispatcher(private val presenter: ConfiguratorPresenter) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        presenter.runWithController(ShowControllerError(presenter, throwable))
    }
}
