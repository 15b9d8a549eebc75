/*
 * Engine system that manages one dimension display for the current selection in the scene. bind
 * builds or rebinds that display for a part, using the view type stored in the SceneScreen
 * component of the part's root. The constructor subscribes to object collection events so that
 * detached parts, decor changes and collection updates reach the display. On each begin-update
 * frame stage, applySelection pushes the selection to the display when the system is enabled and
 * ready and a selection exists. Whenever the handler is dropped it is cleared first, whether
 * through reset, setMode or release.
 */
package app.visualization.scene;

import app.dimension.DimensionDisplay;
import app.quadenix.scene.DimensionViewType;
import app.ecs.Component;
import ecs.Engine.EngineKey;
import ecs.EngineRegistry;
import app.ecs.EngineSystem;
import ecs.SimpleEntity;
import frame.FrameEvents;
import render.effect.PostProcessEffect;
import app.render3d.EnvironmentProgram;
import app.render4.Spatial;
import app.scene.ObjectCollection;

import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import scene.SceneObjectListener;

import poi.PoiPartFactory;

public final class SceneController extends EngineSystem {
    /**
     * The id comes from registering a factory with the engine registry. SceneConfig, SceneScreen
     * and the component lookup in bind all use it.
     */
    public static final int TYPE_ID = EngineRegistry.register(PoiPartFactory.SECOND_FACTORY);
    /**
     * Gates applySelection here and SelectionRenderer.update; reset sets it to false, which stops
     * both selection updates and selection rendering.
     */
    public boolean ready;
    public TextStyle mode;
    public DimensionDisplay handler;
    public Spatial.Steppable selection;
    /**
     * Component types an entity must carry for this system; requiredComponents returns this array.
     */
    public final int[] componentIds = {EnvironmentProgram.stencilKey, PostProcessEffect.typeId, SelectionRenderer.TYPE_ID};
    public boolean enabled = true;

    public enum SceneViewMode {
        OVERALL,
        DIMENSION;

        /**
         * Toggles between the two modes, so two calls in a row return the starting value.
         */
        public SceneViewMode next() {
            return this == OVERALL ? DIMENSION : OVERALL;
        }
    }

    @Override
    public final void release() {
        DimensionDisplay dimensionDisplay = this.handler;
        if (dimensionDisplay != null) {
            dimensionDisplay.clear();
            this.handler = null;
        }
    }

    @Override
    public Component instantiate(SimpleEntity entity, EngineKey key) {
        SceneConfig config = (SceneConfig) key;
        return new SceneScreen(SceneConfig.viewTypeOf(config));
    }

    public SceneController() {
        // setMode and reset clear any handler and set ready to false before the listeners and the
        // begin-update callback are attached.
        setMode(TextStyle.MEDIUM_STYLE);
        reset();
        // StateListener kind 0 routes a detached Furniture2 to onObjectDetached, which resets only
        // when the display belongs to that part.
        ObjectCollection.detachedEvent.addListener(new StateListener(this, 0));
        // DeferredAction kind 0 calls onBeginUpdate, so applySelection runs at every begin-update
        // stage.
        FrameEvents.FrameStages.BEGIN_UPDATE.register(new DeferredAction(this, 0));
        // StateListener kind 1 passes the event value to onObjectChanged, which binds the map's
        // part items on the display.
        ObjectCollection.clearedEvent.addListener(new StateListener(this, 1));
        ObjectCollection.decorAddedEvent.addListener(new SceneObjectListener(this, 1));
        // StateListener kind 2 routes the removed decor model to onDecorRemoved.
        ObjectCollection.decorRemovedEvent.addListener(new StateListener(this, 2));
    }

    /**
     * Engine key carrying the view type. instantiate reads it to build the SceneScreen component,
     * and that screen's view type later decides which display bind constructs.
     */
    public static final class SceneConfig extends EngineKey {
        public final DimensionViewType viewType;

        public SceneConfig(DimensionViewType dimensionViewType) {
            super(SceneController.TYPE_ID);
            this.viewType = dimensionViewType;
        }

        public static DimensionViewType viewTypeOf(SceneConfig config) {
            return config.viewType;
        }
    }

    @Override
    public final int typeId() {
        return TYPE_ID;
    }

    @Override
    public final int[] requiredComponents() {
        return this.componentIds;
    }

    private void resetIfOwned(Furniture2 p) {
        DimensionDisplay dimensionDisplay = this.handler;
        // Identity comparison: the display is reset only when the detached object is the very part
        // it reports; any other detachment leaves it untouched.
        if (dimensionDisplay != null && dimensionDisplay.getPart() == p) {
            reset();
        }
    }

    private void applySelection() {
        Spatial.Steppable steppable;
        // All three conditions must hold and a display must exist; otherwise nothing is updated
        // this frame.
        if (this.enabled && this.ready && (steppable = this.selection) != null) {
            DimensionDisplay dimensionDisplay = this.handler;
            if (dimensionDisplay != null) {
                dimensionDisplay.update(steppable);
            }
        }
    }

    /**
     * The current display was built with the old style, so it is cleared and dropped; the next
     * bind builds a new one with this mode.
     */
    public final void setMode(TextStyle textStyle) {
        this.mode = textStyle;
        DimensionDisplay dimensionDisplay = this.handler;
        if (dimensionDisplay != null) {
            dimensionDisplay.clear();
            this.handler = null;
        }
    }

    private void forwardGeometry(Model3DObj model3DObj) {
        DimensionDisplay dimensionDisplay = this.handler;
        if (dimensionDisplay != null) {
            dimensionDisplay.bindItem(model3DObj);
        }
    }

    private void forwardGeometryAlt(Model3DObj model3DObj) {
        DimensionDisplay dimensionDisplay = this.handler;
        if (dimensionDisplay != null) {
            dimensionDisplay.bindItem(model3DObj);
        }
    }

    private void forwardUpdate(ObjectCollection.ObjectMap2 objectMap2) {
        DimensionDisplay dimensionDisplay = this.handler;
        if (dimensionDisplay != null) {
            dimensionDisplay.bindPartItems(objectMap2);
        }
    }

    public final boolean isActive() {
        DimensionDisplay dimensionDisplay = this.handler;
        // True only when a display exists, is shown and is not animating; a display in the middle
        // of an animation counts as inactive.
        if (dimensionDisplay == null || !dimensionDisplay.getStatus().isShown() || this.handler.getStatus().isAnimating()) {
            return false;
        }
        return true;
    }

    /**
     * When the current display's part is the root of p, the display is kept and rebound to p.
     * Otherwise the old display is cleared and a new one is built from the view type in the root's
     * SceneScreen component, using the current mode and selection. A null part is ignored.
     */
    public final void bind(Furniture2 p) {
        if (p != null) {
            DimensionDisplay dimensionDisplay = this.handler;
            if (dimensionDisplay != null && dimensionDisplay.getPart() == p.getRootParent()) {
                this.handler.bindPart(p);
            } else {
                DimensionDisplay dimensionDisplay2 = this.handler;
                if (dimensionDisplay2 != null) {
                    dimensionDisplay2.clear();
                }
                // The root's entity must carry a SceneScreen under TYPE_ID, or this cast and
                // lookup fail.
                this.handler = SceneScreen.rendererOf((SceneScreen) p.getRootParent().simpleObj.getComponent(TYPE_ID)).construct(this.mode, p, this.selection);
            }
        }
    }

    /**
     * Unlike setMode and release, this also clears ready.
     */
    public final void reset() {
        this.ready = false;
        DimensionDisplay dimensionDisplay = this.handler;
        if (dimensionDisplay != null) {
            dimensionDisplay.clear();
            this.handler = null;
        }
    }

    /**
     * The static entry points below let DeferredAction and StateListener reach the private
     * handlers.
     */
    public static void onBeginUpdate(SceneController sceneController) {
        sceneController.applySelection();
    }

    public static EngineSystem create(EngineRegistry registry) {
        return createInstance(registry);
    }

    private static EngineSystem createInstance(EngineRegistry registry) {
        return new SceneController();
    }

    public static void onDecorAdded(SceneController sceneController, Model3DObj model3DObj) {
        sceneController.forwardGeometry(model3DObj);
    }

    public static void onDecorRemoved(SceneController sceneController, Model3DObj model3DObj) {
        sceneController.forwardGeometryAlt(model3DObj);
    }

    public static void onObjectDetached(SceneController sceneController, Furniture2 furniture) {
        sceneController.resetIfOwned(furniture);
    }

    public static void onObjectChanged(SceneController sceneController, ObjectCollection.ObjectMap2 objectMap2) {
        sceneController.forwardUpdate(objectMap2);
    }

    public static final class SceneScreen implements Component {

        public final DimensionViewType renderer;

        @Override
        public final void dispose() {
        }

        @Override
        public final void onAttach() {}

        public SceneScreen(DimensionViewType dimensionViewType) {
            this.renderer = dimensionViewType;
        }

        public static DimensionViewType rendererOf(SceneScreen sceneScreen) {
            return sceneScreen.renderer;
        }

        @Override
        public final void onDetach() {}

        @Override
        public final int typeId() {
            return SceneController.TYPE_ID;
        }
    }
}
