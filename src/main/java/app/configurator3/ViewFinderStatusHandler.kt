package app.configurator3

/**
 * Passes the viewfinder status to the AR presenter unchanged.
 */
class ViewFinderStatusHandler(private val controller: ConfiguratorController) :
    (Short) -> Unit {
    override fun invoke(status: Short) {
        controller.arPresenter.postArSetup(status)
    }
}
