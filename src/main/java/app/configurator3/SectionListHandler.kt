package app.configurator3

internal class SectionListHandler(val presenter: ConfiguratorController) :
    (List<ChooserItem<ChooserSection<*>>>?) -> Unit {
    /**
     * The section list, which may be null, is ignored. Only the toolbox is fetched.
     */
    override fun invoke(sections: List<ChooserItem<ChooserSection<*>>>?) {
        presenter.getToolbox()
    }
}
