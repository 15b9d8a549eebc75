/*
 * Receives a possibly null list of chooser sections and responds by calling getToolbox on the
 * controller.
 */
package app.configurator3

internal class SectionListHandler(val presenter: ConfiguratorController) :
    (List<PartChooser.ChooserSection>?) -> Unit {
    override fun invoke(sections: List<PartChooser.ChooserSection>?) {
        presenter.getToolbox()
    }
}
