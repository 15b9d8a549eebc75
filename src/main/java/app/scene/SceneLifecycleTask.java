/*
 * Callback run at lifecycle steps of an ArSceneController. Phase 0 wires input and the move tool,
 * and any other phase tears the scene down. Setup creates an InputRouter, adds the camera motion
 * handler, one filter per selectable and the camera settings, and then links the selection tool's
 * move tool into the camera helper. Teardown disposes the selectables, drops scene references,
 * removes the stats overlay, the model and the frame listener, and requests garbage collection.
 */
package app.scene;

import callbacks.CallbackList;
import collection.InnerArray;
import app.input.InputBinding;
import app.input.InputRouter;
import app.pellerix.PelleRix;
import app.placement.MoveInteraction;
import app.selection.Selectable;
import app.selection.SelectionTool;
import app.stats.StatsNotifier;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;
import coroutines.ExceptionUtils;
import frame.FrameEvents;

import java.util.Iterator;

public final class SceneLifecycleTask implements CallbackList.Callback {
    public final int phase;
    public final ArSceneController owner;

    public SceneLifecycleTask(final ArSceneController owner, final int phase) {
        this.phase = phase;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (phase) {
            // Every phase other than 0 tears down. sceneView's processes are disposed here, before
            // sceneView is set to null, because they are reached through it.
            default:
                owner.cameraHelper.cameraSettings = null;
                final InnerArray selections = owner.sceneView.processes;
                for (int index = 0; index < selections.size; index++) {
                    ((Selectable) selections.elements[index]).dispose();
                }
                owner.sceneScaleHandler = null;
                owner.sceneView = null;
                owner.listeners.clear();

                if (owner.statsOverlay != null) {
                    owner.statsOverlay.remove();
                }

                if (owner.currentModel != null) {
                    owner.currentModel.remove();

                    owner.currentModel = null;
                }

                FrameEvents.instance.removeCallback(owner.frameListener);

                Referencer.removeAll();

                System.gc();
                return;
            case 0:
                // The router is built before InputRouter.instance is used. The motion handler is
                // added first, then each selectable's filter, then the camera settings.
                new InputRouter();
                InputRouter.instance.add(owner.cameraHelper.motion);
                final Iterator<Selectable> iterator = owner.sceneView.iterator();
                while (iterator.hasNext()) {
                    final Selectable object = iterator.next();
                    InputRouter.instance.add(object.createTicketFilter());
                }
                InputRouter.instance.add(owner.cameraHelper.cameraSettings);
                if (ExceptionUtils.metricsDisplayEnabled) {
                    owner.statsOverlay = new StatsNotifier(owner.arTracker.frame);
                }
                if (owner.config != null) {
                    new InputBinding(owner.config);
                }

                // Sets placer, which CameraController.placeObject needs. The same move tool also
                // becomes the shape of the collision sweeper.
                final SelectionTool select = owner.sceneView.findProcess(SelectionTool.class);
                owner.cameraHelper.placer = (MoveInteraction) select.renderer.toolsByMode.get(PelleRix.Mode.MOVE);
                owner.cameraHelper.orientationHelper.shape = owner.cameraHelper.placer;
                select.refreshSelection();
        }
    }
}
