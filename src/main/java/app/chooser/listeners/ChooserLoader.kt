/*
 * Asks the configurator's chooser sections to load the targets of the given configuration. The
 * loaded list goes to TargetsUpdater and any failure goes to ErrorHandler, and both are bound to
 * the same container.
 */
package app.chooser.listeners

import app.configurator2.AppController
import app.configurator4.InAppConfiguration
import app.fragments.ConsumerAdapter
import app.bridge.FunctionBridge
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container
import kotlin.Function0

/**
 * Loads the targets of a configuration and passes them, or the error, to the [Chooser_Container].
 */
class ChooserLoader(
    private val factory: InAppConfiguration,
    private val container: Chooser_Container,
    private val keepSelection: Boolean
    ) : Function0<Any>
{
    override fun invoke(): Any{
        // Returns the result of subscribe, not the targets. The targets reach the container only
        // through the two callbacks.
        return AppController.getInstance().configurator().getChooserSections()
            .loadTargets(factory)
            .subscribe(
                FunctionBridge(TargetsUpdater(container, keepSelection), 21),
                ConsumerAdapter(ErrorHandler(container), 22)
            )
    }
}
