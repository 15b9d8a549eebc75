/*
 * Routes one observable's update to a handler chosen by an integer kind fixed at construction, so
 * a single listener class can stand in for many different callbacks. The constructor only stores
 * the target and the kind. For every kind except 0, onUpdate casts both the target and the
 * incoming event to the types that kind expects and then forwards them. Most cases call a static
 * method that takes the target as its first argument, and any kind outside 0 to 10 falls through
 * to the pointer-move handler. A non-null target or event of the wrong type for its kind fails
 * with a ClassCastException at the first cast.
 */
package app.scene4;

import app.engine.EngineManager;
import app.gesture.GestureHandler;
import app.manipulation.ProcessChain;
import app.observable.Observer;
import app.quadenix.scene.DimensionView;
import app.scene.ObjectCollection;
import app.visualization.scene.SceneController;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator;
import event.Observable2;
import app.math.vector.Vector22;
import input.InputBindings;
import intersection.IntersectionComponent;
import math.Matrix42;
import physics.EditAffine;
import scene.SceneState;
import scene.node.Node2;
import selection.SelectionService;
import app.touch.TouchEvent;

public final class CallbackDispatcher implements Observable2.Listener {

    // region Fields
    public final Object target;
    /**
     * Selects the case in onUpdate, and that case fixes the types the target and the event must
     * have, so each pair has to be built to match.
     */
    public final int kind;
    // endregion

    // region Constructors
    public CallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    // endregion

    // region Overriding Methods
    @Override
    public final void onUpdate(Object event) {
        switch (kind) {
            // Kind 0 ignores both the target and the event; ManagedComposedObj registers its
            // attached-event listener with this kind.
            case 0: {
                // Nothing to do for this kind
                break;
            }
            case 1: {
                SceneController self = (SceneController) target;
                ObjectCollection.ObjectMap2 delta = (ObjectCollection.ObjectMap2) event;
                SceneController.onObjectChanged(self, delta);
                break;
            }
            case 2: {
                DimensionView self = (DimensionView) target;
                // Only null can be cast to Void, so this kind expects a null event; any other
                // object throws a ClassCastException here.
                Void unused = (Void) event;
                DimensionView.onFlip(self, unused);
                break;
            }
            case 3: {
                ComposedObj self = (ComposedObj) target;
                Matrix42 worldTransform = (Matrix42) event;
                ComposedObj.updateWorldBoundingBox(self, worldTransform);
                break;
            }
            case 4: {
                TrackballManipulator self = (TrackballManipulator) target;
                InputBindings.MouseEvent mouseEvent = (InputBindings.MouseEvent) event;
                TrackballManipulator.flagThrowSignal(self, mouseEvent);
                break;
            }
            case 5: {
                ProcessChain self = (ProcessChain) target;
                TouchEvent touchEvent = (TouchEvent) event;
                ProcessChain.handleEvent(self, touchEvent);
                break;
            }
            case 6: {
                SelectionService self = (SelectionService) target;
                SceneState sceneState = (SceneState) event;
                SelectionService.onSceneStateChanged(self, sceneState);
                break;
            }
            case 7: {
                Observer selfObserver = (Observer) target;
                Boolean visibilityState = (Boolean) event;
                // Unlike the static helpers in the other cases, this kind calls an instance method
                // on the observer and passes the Boolean straight through.
                selfObserver.onNext(visibilityState);
                break;
            }
            case 8: {
                EngineManager self = (EngineManager) target;
                Vector22 vector2 = (Vector22) event;
                EngineManager.applyViewport(self, vector2);
                break;
            }
            case 9: {
                EditAffine self = (EditAffine) target;
                Vector22 v = (Vector22) event;
                self.handleVector(v);
                break;
            }
            case 10: {
                IntersectionComponent self = (IntersectionComponent) target;
                Node2.Container model = (Node2.Container) event;
                IntersectionComponent.refreshOn(self, model);
                break;
            }
            // Any kind above 10 or below 0 lands here, so an unexpected kind is treated as a
            // pointer-move listener and needs a GestureHandler target.
            default: {
                GestureHandler movementObserver = (GestureHandler) target;
                InputBindings.MouseEvent mouseEvent = (InputBindings.MouseEvent) event;
                movementObserver.onPointerMove(mouseEvent);
            }
        }
    }
    // endregion
}
