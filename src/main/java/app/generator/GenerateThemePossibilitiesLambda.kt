/*
 * Flow body that emits one configuration per theme of the dressing. It starts from the creator's
 * initial configuration, or asks the creator to create one for its sku and user. For each theme it
 * copies that base, loads the theme, marks every shade the theme supplies as displayed, notifies
 * the creator and then emits the copy.
 */
package app.generator

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.Theme
import com.talrerel.quadenix.core.model.utils.parts.PartsUtils
import app.contract.GeneratorContract as GenerationCreator
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class GenerateThemePossibilitiesLambda(private val creator: GenerationCreator  ) :
    suspend (FlowCollector<Configuration>) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<Configuration>) {
        val _configuration: Configuration = creator.initialConfiguration
            ?: run {
                val _configuration: Configuration =
                    creator.creator.createConfiguration(
                        creator.sku,
                        creator.user,
                        null,
                        true
                    )
                _configuration
            }
        // Without a dressing id nothing is emitted and the flow completes empty.
        if (_configuration.furniture().dressingId() == null) return
        val themes: Iterator<Theme> = creator.creator.dressingThemes(_configuration).iterator()
        while (themes.hasNext()) {
            val theme: Theme = themes.next()
            // Cancellation is checked between themes, so a cancelled collector stops before the
            // next copy is built.
            if (!coroutineContext.isActive) break
            // Each theme is applied to a fresh copy of the base rather than to the base itself.
            val themedConfiguration: Configuration = _configuration.copy()
            themedConfiguration.themeInstance().loadFrom(theme)
            for (part: BasePart<*, *> in PartsUtils.allShadesFromTheme(themedConfiguration, creator.creator)) {
                themedConfiguration.storeDisplayedPart(part, true)
            }
            // The creator is notified before the emit, so it sees each configuration before the
            // collector does.
            creator.creator.onConfigurationReady(themedConfiguration)
            collector.emit(themedConfiguration)
        }
    }
}
