package app.configurator3

/**
 * Reset the state after an error was logged.
 */
class ErrorRecoveryHandler(private val cause: Throwable) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        controller.scripts.logError(cause)
        controller.presenter.reset()
    }
}
