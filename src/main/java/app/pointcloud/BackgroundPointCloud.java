/*
 * Environment system that draws a background point cloud each frame before the normal update. It
 * registers its component type once when the class loads, and it renders nothing until its public
 * entity field is set from outside. preUpdate then draws that entity's Representation3D scene with
 * the shared shader settings.
 */
package app.pointcloud;

import graphics.Color2;
import graphics.ColorPalette;
import app.main.DeviceInfo2;
import ecs.Component2;
import ecs.Engine;
import ecs.EngineRegistry;
import ecs.Entity;
import ecs.SimpleEntity;
import app.render4.Spatial;
import poi.PoiPartFactory;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import app.render.pipeline.ShaderSceneRenderer;
import util.AppUtils;

public final class BackgroundPointCloud extends EnvironmentProgram.EnvironmentSystem {

    /**
     * Evaluated at class initialisation, so the type id is fixed before any instance exists.
     */
    public static final int TYPE_ID = EngineRegistry.register(PoiPartFactory.FIFTH_FACTORY);

    /**
     * Shared by every instance, so changing pointSize changes it for all of them.
     */
    public static final ShaderConfig SHADER_CONFIG = new ShaderConfig();

    public SimpleEntity entity;

    public static final class ShaderConfig extends ShaderSceneRenderer.ShaderParams {
        public final Color2 attributes;
        public float pointSize;

        public ShaderConfig() {
            super(ShaderSceneRenderer.ShaderType.BACKGROUNDPOINTCLOUD_SHADER);
            this.attributes = ColorPalette.BASE.toColor();
            // Point size scales with screen width and is rounded up; a 1080-pixel width gives
            // 6.48, rounded up to 7.
            this.pointSize = (float) Math.ceil(((DeviceInfo2) AppUtils.getDeviceInfo()).getScreenWidth() * 0.006f);
        }
    }

    public BackgroundPointCloud(EngineRegistry engineRegistry) {
    }

    @Override
    public final int[] getDependencies() {
        // No dependencies, so this system does not wait on other component types.
        return new int[0];
    }

    @Override
    public final int getComponentType() {
        return TYPE_ID;
    }

    @Override
    public final void update(Spatial spatial) {
    }

    @Override
    public Component2 createComponent(Entity entity, Engine.EngineKey engineKey) {
        return null;
    }

    @Override
    public final void dispose() {
        SimpleEntity simpleEntity = this.entity;
        // The null check makes repeated calls harmless; the same steps appear in removeEntity.
        if (simpleEntity != null) {
            EngineRegistry.removeAllComponents(simpleEntity);
            this.entity = null;
        }
    }

    @Override
    public final void preUpdate(Spatial spatial) {
        if (this.entity != null) {
            effectsRenderer.beginFrame(spatial);
            // With depth writes off, the background leaves the depth buffer untouched, so later
            // geometry is not hidden behind it.
            effectsRenderer.disableDepthWrite();
            effectsRenderer.renderNode(((Representation3D) this.entity.getComponent(EnvironmentProgram.stencilKey)).scene, SHADER_CONFIG);
            effectsRenderer.endFrame();
            // Reset runs after endFrame so the next pass does not inherit this pass's state.
            effectsRenderer.reset();
        }
    }

    public final void removeEntity() {
        SimpleEntity simpleEntity = this.entity;
        if (simpleEntity != null) {
            EngineRegistry.removeAllComponents(simpleEntity);
            this.entity = null;
        }
    }
}
