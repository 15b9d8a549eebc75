/*
 * Wraps a model as a shadable, non-physical object. Materials are backed up first, then a static
 * mesh provider and an intersection config built from the same asset spec are registered, and the
 * object takes the asset's name.
 */
package app.scene4;

import app.asset2.AssetSpec;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import ecs.EngineRegistry;
import intersection.IntersectionFeature;
import physics.PhysicMode;
import provider.StaticMeshProvider;

public final class MaterialObj extends ShadableObj {

    public MaterialObj(BasicObj basic, AssetSpec model) {
        super(basic);
        setPhysicMode(PhysicMode.NO_PHYSIC);
        backupMaterials();

        EngineRegistry.buildEntity(this, new StaticMeshProvider(model));
        EngineRegistry.buildEntity(this, new IntersectionFeature.IntersectionConfig(model));
        this.setName(model.name);
    }
}
