package app.visualization.scene;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

import app.ecs.ChildEngines;
import app.ecs.Component;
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

/**
 * Draws selection effects and then selected geometry for child entities. Nothing is drawn while
 * the scene controller is not ready.
 */
public final class SelectionRenderer extends EnvironmentProgram.EnvironmentSystem {
    public static final int TYPE_ID = EngineRegistry.register(PoiPartFactory.THIRD_FACTORY);
    public static final int[] requiredTypes = {EnvironmentProgram.stencilKey, PostProcessEffect.typeId};
    /**
     * Both lookups run when the renderer is constructed, so the PostProcessEffect and
     * SceneController engines must already be registered.
     */
    public final SpriteBatch2 renderState = ((PostProcessEffect) EngineRegistry.findEngine(PostProcessEffect.typeId)).batch;
    public final SceneController scene = ((SceneController) EngineRegistry.findEngine(SceneController.TYPE_ID));

    public SelectionRenderer(EngineRegistry registry) {
    }

    public static final class SelectionRenderable extends ChildEngines.ChildEngine<Representation3D, SelectionRenderer> {
        public final SimpleEntity entity;

        @Override
        public final void onAttach() {
        }

        @Override
        public final void onDetach() {
        }

        @Override
        public final void dispose() {
        }

        @Override
        public final int typeId() {
            return SelectionRenderer.TYPE_ID;
        }

        public SelectionRenderable(SelectionRenderer selectionRenderer, SimpleEntity simpleEntity) {
            // The parent representation is read from the entity now. An entity without one passes
            // null.
            super(selectionRenderer, (Representation3D) simpleEntity.getComponent(EnvironmentProgram.stencilKey));
            this.entity = simpleEntity;
        }

        public static SimpleEntity entityOf(SelectionRenderable renderable) {
            return renderable.entity;
        }
    }

    @Override
    public Component instantiate(SimpleEntity entity, EngineKey key) {
        return new SelectionRenderable(this, entity);
    }

    @Override
    public final int typeId() {
        return TYPE_ID;
    }

    @Override
    public final int[] requiredComponents() {
        return requiredTypes;
    }

    @Override
    public final void prepare(Spatial region) {
    }

    @Override
    public final void render(Spatial region) {
        if (this.scene.ready) {
            // Rebuilt every frame. An entity may add an effect, a representation, both or neither.
            InnerArray<Effect> innerArray = new InnerArray<>();
            InnerArray<Representation3D> innerArray2 = new InnerArray<>();
            InnerArray<SelectionRenderable> children = this.children;
            Objects.requireNonNull(children);
            int i = 0;
            while (i < children.size) {
                if (i >= children.size) {
                    throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
                }
                SelectionRenderable renderable = (SelectionRenderable) children.elements[i];
                i++;
                Effect effect = (Effect) SelectionRenderable.entityOf(renderable).getComponent(PostProcessEffect.typeId);
                Representation3D representation = (Representation3D) SelectionRenderable.entityOf(renderable).getComponent(EnvironmentProgram.stencilKey);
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
            this.renderer.apply();
            this.renderer.setSize(0, 1);
            Iterator<Effect> it = innerArray.iterator();
            while (it.hasNext()) {
                it.next().renderBefore(this.renderState);
            }
            this.renderState.flush();
            this.renderer.unbindTexture();
            // Second pass of the selection effects
            this.renderState.end2();
            this.renderState.enableBlending();
            this.renderer.apply();
            this.renderer.setSize(0, 1);
            Iterator<Effect> it2 = innerArray.iterator();
            while (it2.hasNext()) {
                it2.next().renderAfter(this.renderState);
            }
            this.renderState.unbind();
            this.renderer.unbindTexture();
            // Geometry of the selected objects
            this.renderer.begin(region);
            this.renderer.enableDepth();
            this.renderer.disableDepth();
            this.renderer.apply();
            Iterator<Representation3D> it3 = innerArray2.iterator();
            while (it3.hasNext()) {
                Representation3D next = it3.next();
                this.renderer.drawGeometry(next.scene, next.sceneShaderKey);
            }
            this.renderer.pop();
            this.renderer.push();
            this.renderer.bindTexture();
            this.renderer.unbindTexture();
        }
    }
}
