package app.configurator3

/**
 * Lets the controller filter the chooser items of a shade section.
 */
internal class ShadeMapFilter(private val shadeSections: PartChooserController) :
    (Map<Long, PartChooser.ChooserCategory>) -> Collection<PartChooser.ChooserCategory>? {
        /**
         * Delegates to the controller. The declared result type allows null.
         */
        override fun invoke(chooserItems: Map<Long, PartChooser.ChooserCategory>) = shadeSections.loadRootCategories(chooserItems)
    }
