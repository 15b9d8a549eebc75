/*
 * Parameterless callback for a CallbackList. When run, it forwards to one of twelve scene,
 * manipulation or rendering operations on a target object. The kind chosen at construction picks
 * both the operation and the type the target is cast to, so the two constructor arguments must
 * match. SceneController, for instance, registers kind 0 with itself for the begin-update frame
 * stage.
 */
package app.visualization.scene;

import app.component.TweenSystem;
import app.dimension.DimensionDisplay;
import app.environment.EnvironmentRenderer;
import app.pellerix.PelleRix;
import app.touch.TouchEvent;
import app.manipulation.TweenAnimator;
import app.render3d.EnvironmentProgram;
import app.render4.Spatial;

import callbacks.CallbackList;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.CameraManipulator;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.SceneScaleHandler;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator;

public final class DeferredAction implements CallbackList.Callback {
    public final int kind;
    /**
     * Held as Object and cast only in run, so a target of the wrong type fails when the callback
     * fires, with ClassCastException.
     */
    public final Object target;

    public DeferredAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // callbacks.CallbackList.Callback
    public final void run() {
        switch (this.kind) {
            case 0:
                SceneController.onBeginUpdate((SceneController) this.target);
                return;
            case 1:
                DimensionDisplay.show((DimensionDisplay) this.target);
                return;
            case 2:
                CameraManipulator.forwardDispose((CameraManipulator) this.target);
                return;
            case 3:
                ((SceneScaleHandler) this.target).update();
                return;
            case 4:
                TrackballManipulator.invokeAnimationStop((TrackballManipulator) this.target);
                return;
            case 5:
                ((Spatial.Steppable) this.target).update();
                return;
            case 6:
                TweenSystem.onBeginUpdate((TweenSystem) this.target);
                return;
            case 7:
                TweenAnimator.update((TweenAnimator) this.target);
                return;
            case 8:
                ((PelleRix) this.target).refreshGrid();
                return;
            case 9:
                ((TouchEvent) this.target).dispatch();
                return;
            case 10:
                EnvironmentProgram.applySettingsFor((EnvironmentProgram) this.target);
                return;
            // Kind 11 and any value outside 0 through 10 reach this branch, which expects an
            // EnvironmentRenderer.
            default:
                EnvironmentRenderer.reset((EnvironmentRenderer) this.target);
                return;
        }
    }
}
