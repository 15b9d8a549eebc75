package app.configurator3

/**
 * The engine's focus on the information points: the POII state of the toolbox and its button.
 */
class SetFlagHandler(private val controller: ConfiguratorController) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        controller.mToolboxEtcBanner.setPoiiEnabled(it)
    }
}
