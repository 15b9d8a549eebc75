/*
 * Click handler that, whichever view was tapped, tells the catalog presenter to save the
 * configuration captured when the handler was built.
 */
package app.ui.click

import android.view.View
import catalog.CatalogView
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

class ConfigurationClickAction constructor(
    private val presenter: CatalogView,
    private val configuration: Configuration
) : Function1<View, Unit> {
    override fun invoke(source: View) {
        presenter.onConfigurationSaved(configuration)
    }
}
