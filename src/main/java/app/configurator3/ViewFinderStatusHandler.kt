package app.configurator3

/**
 * Tells the AR presenter whether the view finder shows (cloud level 0).
 */
class ViewFinderStatusHandler(private val controller: ConfiguratorController) :
    (Short) -> Unit {
    override fun invoke(status: Short) {
        controller.arPresenter.postArSetup(status == 0.toShort())
    }
}
