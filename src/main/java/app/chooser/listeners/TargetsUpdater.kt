/*
 * Stores the loaded target list in the tools controller's chooser data and then rebuilds the
 * container's tabs.
 */
package app.chooser.listeners

import app.search.ui.PartChooserView
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container

class TargetsUpdater(
    private val container: Chooser_Container,
    private val keepSelection: Boolean
) : (Any?) -> Unit {
    override fun invoke(input: Any?) {
        @Suppress("UNCHECKED_CAST")
        val targets = input as List<ConfigurableTarget>
        // With no tools controller or data the store is skipped, but the tabs are still updated.
        Chooser_Container.toolsControllerStatic(container)?.data()?.targets =
            PartChooserView.ChooserTargets(targets)
        // keepSelection true passes null. Otherwise the current tab's chooser configuration is
        // passed, which is also null when there is no current tab.
        val currentConfiguration =
            if (keepSelection) null else Chooser_Container.currentTabData(container)?.chooserConfiguration
        Chooser_Container.updateTabsStatic(container, currentConfiguration)
    }
}
