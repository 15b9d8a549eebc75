/*
 * Computes the parts that come by default with a newly loaded part, choosing the utility call by
 * the part's runtime type. `LoadPartAction` builds it and hands it to `ConfiguratorModel.addPart`,
 * which decides when it runs. It reads `state.originalConfig` and leaves the working configuration
 * untouched.
 */
package app.configuration

import app.data.row.DataLayerRegistry
import app.configuration.creation.QuadenixConfigurationCreator
import app.scene5.AddPartState
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.utils.parts.PartsUtils

/**
 * Op to compute the default parts for a loaded part.
 */
internal class ComputeDefaultPartsAction(
    private val state: AddPartState,
    private val part: BasePart<*, *>,
    private val selfExceptions: @JvmSuppressWildcards List<Long>) :
    () -> @JvmSuppressWildcards List<BasePart<*, *>>
{
    override fun invoke(): MutableList<BasePart<*, *>>
    {
        // The registry is cleared before every computation, whatever the branch.
        DataLayerRegistry.clear()
        val configuration = state.originalConfig
        val target: BasePart<*, *> = part
        // `autoApplyMode` only affects shades. `selfExceptions` is only passed for accessories.
        val loadingMode = state.autoApplyMode
        val parts = when (target)
        {
            is Accessory ->
            {
                PartsUtils.defaultPartsOnAccessoryLoad(
                    configuration,
                    QuadenixConfigurationCreator.noOptionsProvider().value,
                    target,
                    null,
                    selfExceptions,
                    false,
                    ModelConfiguration.isApproximativeAccessoryMatchingEnabled)
            }
            is Shade ->
            {
                PartsUtils.defaultPartsOnShadeLoad(
                    configuration,
                    QuadenixConfigurationCreator.noOptionsProvider().value,
                    target,
                    null,
                    false,
                    loadingMode)
            }
            else ->
            {
                // Every type other than `Accessory` or `Shade` is rejected, so callers must only
                // build this op for those two kinds.
                throw IllegalArgumentException(
                    "Unsupported part type for default item loading : ${target.partType()}")
            }
        }
        return parts
    }
}
