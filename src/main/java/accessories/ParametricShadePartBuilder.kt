package accessories

import app.configuration.ModelBuilder2
import app.scene5.ModelBatch2
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.visualization.gdxengine.interfaces.SizedModel3D

/**
 * Builds a parametric shade's sized model from its model documents.
 */
class ParametricShadePartBuilder : ModelBuilder2.PartBuilder<ModelBatch2<out SizedModel3D>> {
    override fun createPart(instance: BasePart<*, *>, name: String): ModelBatch2<out SizedModel3D> =
        ModelBuilder2.buildParametricModel(instance.models(), ConfigurationPartType.shade, name)

    /** The part's model does not depend on the configuration. */
    override fun configure(model: ModelBatch2<out SizedModel3D>, configuration: Configuration): ModelBatch2<out SizedModel3D> = model
}
