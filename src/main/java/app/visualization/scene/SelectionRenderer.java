/*
 * Environment system that draws the selected objects on top of the scene while SceneController is
 * ready. On each update it collects, from every entity that holds a SelectionRenderable, its
 * PostProcessEffect component and its stencil Representation3D. It then renders in three passes:
 * the effects' before stage, their after stage, and finally the geometry with depth testing and
 * culling off. The PostProcessEffect and SceneController engines must be registered before it is
 * built, because field initializers look both up.
 */
package app.visualization.scene;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

import ecs.Component2;
import ecs.Entity;
import ecs.HierarchicalEngine;
import ecs.EngineRegistry;
import ecs.SimpleEntity;
import render.effect.Effect;
import render.effect.PostProcessEffect;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import app.render4.Spatial;
import app.render4.SpriteBatch2;

import collection.InnerArray;

import poi.PoiPartFactory;

public final class SelectionRenderer extends EnvironmentProgram.EnvironmentSystem {
    public static final int TYPE_ID = EngineRegistry.register(PoiPartFactory.THIRD_FACTORY);
    public static final int[] requiredTypes = {EnvironmentProgram.stencilKey, PostProcessEffect.typeId};
    /**
     * The lookup must find a registered engine when this renderer is constructed; otherwise
     * reading its batch fails.
     */
    public final SpriteBatch2 renderState = ((PostProcessEffect) EngineRegistry.findEngine(PostProcessEffect.typeId)).batch;
    /**
     * Only its ready flag is read, once per update.
     */
    public final SceneController scene = ((SceneController) EngineRegistry.findEngine(SceneController.TYPE_ID));

    public SelectionRenderer(EngineRegistry registry) {
    }

    /**
     * Links an entity to this system, with the entity's stencil Representation3D as its parent;
     * its lifecycle hooks do nothing.
     */
    public static final class SelectionRenderable extends HierarchicalEngine.ChildComponent<Representation3D, SelectionRenderer> {
        public final SimpleEntity entity;

        @Override
        public final void activate() {
        }

        @Override
        public final void deactivate() {
        }

        @Override
        public final void dispose() {
        }

        @Override
        public final int getComponentId() {
            return SelectionRenderer.TYPE_ID;
        }

        public SelectionRenderable(SelectionRenderer selectionRenderer, SimpleEntity simpleEntity) {
            // The entity must already carry the stencil component, since the parent is fetched
            // from it here.
            super(selectionRenderer, (Representation3D) simpleEntity.getComponent(EnvironmentProgram.stencilKey));
            this.entity = simpleEntity;
        }

        public static SimpleEntity entityOf(SelectionRenderable renderable) {
            return renderable.entity;
        }
    }

    @Override
    public Component2 createComponent(Entity entity, EngineKey key) {
        return new SelectionRenderable(this, (SimpleEntity) entity);
    }

    @Override
    public final int getComponentType() {
        return TYPE_ID;
    }

    @Override
    public final int[] getDependencies() {
        return requiredTypes;
    }

    @Override
    public final void preUpdate(Spatial region) {
    }

    @Override
    public final void update(Spatial region) {
        // While the scene controller is not ready, nothing is drawn this frame.
        if (this.scene.ready) {
            InnerArray<Effect> innerArray = new InnerArray<>();
            InnerArray<Representation3D> innerArray2 = new InnerArray<>();
            InnerArray<SelectionRenderable> children = this.components;
            Objects.requireNonNull(children);
            int i = 0;
            // Walks the backing array by index up to size, so slots past size are never read.
            while (i < children.size) {
                if (i >= children.size) {
                    throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
                }
                SelectionRenderable renderable = (SelectionRenderable) children.elements[i];
                i++;
                Effect effect = (Effect) SelectionRenderable.entityOf(renderable).getComponent(PostProcessEffect.typeId);
                Representation3D representation = (Representation3D) SelectionRenderable.entityOf(renderable).getComponent(EnvironmentProgram.stencilKey);
                // An entity missing one of the two components still contributes the other; an
                // entity with neither adds nothing.
                if (effect != null) {
                    innerArray.add(effect);
                }
                if (representation != null) {
                    innerArray2.add(representation);
                }
            }
            // First pass of the selection effects
            this.renderState.setTarget(region);
            this.renderState.enableBlending();
            this.renderContext.apply();
            this.renderContext.setSize(0, 1);
            Iterator<Effect> it = innerArray.iterator();
            while (it.hasNext()) {
                it.next().renderBefore(this.renderState);
            }
            this.renderState.flush();
            this.renderContext.unbindTexture();
            // Second pass of the selection effects
            this.renderState.beginBatch();
            this.renderState.enableBlending();
            this.renderContext.apply();
            this.renderContext.setSize(0, 1);
            Iterator<Effect> it2 = innerArray.iterator();
            while (it2.hasNext()) {
                it2.next().renderAfter(this.renderState);
            }
            this.renderState.unbind();
            this.renderContext.unbindTexture();
            // Geometry of the selected objects
            this.renderContext.begin(region);
            // With depth test and culling off, the selected geometry shows even where other
            // geometry is nearer or where faces point away. Both are turned back on afterwards,
            // and the stencil test is switched off at the end.
            this.renderContext.disableDepthTest();
            this.renderContext.disableCulling();
            this.renderContext.apply();
            Iterator<Representation3D> it3 = innerArray2.iterator();
            while (it3.hasNext()) {
                Representation3D next = it3.next();
                // Each representation is drawn with its own scene and shader key.
                this.renderContext.drawGeometry(next.scene, next.sceneShaderKey);
            }
            this.renderContext.enableCulling();
            this.renderContext.enableDepthTest();
            this.renderContext.disableStencilTest();
            this.renderContext.unbindTexture();
        }
    }
}
