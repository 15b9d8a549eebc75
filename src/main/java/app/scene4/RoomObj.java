/*
 * Sets up a room model as a shadable, non-physical object with a static mesh, a selection stencil
 * key and an intersection config built from the asset key. addNewComponent then handles components
 * as they are attached. Stencil and post-process components get activated or deactivated to match
 * the object's current visibility. When the stencil component arrives, selection is enabled only
 * when isARoom is false, and the highlight attachment is activated for cropped objects.
 */
package app.scene4;

import app.scene6.ModelSettings;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import ecs.Component2;
import ecs.Engine;
import ecs.EngineRegistry;
import intersection.IntersectionFeature;
import physics.PhysicMode;
import provider.StaticMeshProvider;
import app.asset2.AssetKey;
import app.render3d.EnvironmentProgram;
import app.selection4.HighlightRenderer;
import app.selection5.SelectionComponent;
import app.selection5.SelectionSystem;
import render.effect.PostProcessEffect;

public final class RoomObj extends ShadableObj {

    public RoomObj(BasicObj basic, AssetKey model, ModelSettings settings) {
        super(basic);
        setPhysicMode(PhysicMode.NO_PHYSIC);

        EngineRegistry.buildEntity(this, new StaticMeshProvider(model));
        EngineRegistry.buildEntity(this, new Engine.EngineKey(SelectionSystem.SELECTION_STENCIL_KEY));
        final IntersectionFeature.IntersectionConfig intersection = new IntersectionFeature.IntersectionConfig(model);
        // Shape use ends up on when either tag flag is set; for example, isUseShape false and
        // isUseMeshAsShape true gives useCache true and then useShadow true.
        intersection.useShadow = settings.tag.isUseShape();
        intersection.useCache = settings.tag.isUseMeshAsShape();
        intersection.useShadow = intersection.useShadow || intersection.useCache;

        EngineRegistry.buildEntity(this, intersection);
        this.setName(model.name);
    }

    @Override
    public final void addNewComponent(Component2 o) {
        super.addNewComponent(o);

        if (o.getComponentId() == EnvironmentProgram.stencilKey || o.getComponentId() == PostProcessEffect.typeId) {
            if (this.isVisible) {
                o.activate();
            } else o.deactivate();

            if (o.getComponentId() == EnvironmentProgram.stencilKey) {
                ((SelectionComponent) requireComponent(SelectionSystem.SELECTION_STENCIL_KEY)).setEnabled(isARoom() == false);
                if (isCropped()) {
                    ((HighlightRenderer.HighlightAttachment) requireComponent(HighlightRenderer.selectionTypeId)).activate();
                }
            }
        }
    }
}
