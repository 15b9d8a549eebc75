/*
 * Base for scene objects that report their world pose to a callback when tap gesture events
 * arrive. The constructor maps TapGesture.EVENTS to an UpdateDispatcher and builds the entity with
 * that listener context. The static dispatch method forwards a tap state to notifyPose. notifyPose
 * sends the world position and rotation to the callback only when reportPose is set, and clears
 * the callback after the first report when oneShot is set.
 */
package app.scene4;

import app.gesture.TapGesture;
import app.math.quaternion.Quaternion2;
import app.math.vector.Vector32;
import ecs.EngineRegistry;
import event.Publisher;
import providers.DefaultShaderProvider;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

public abstract class AnchoredObj extends SimpleObj {
    public boolean oneShot;
    public boolean reportPose;
    public PoseCallback callback;

    public AnchoredObj(BasicObj parent) {
        super(parent);
        DefaultShaderProvider.ListenerContext context = new DefaultShaderProvider.ListenerContext();
        Publisher<TapGesture.TapState> events = TapGesture.EVENTS;
        UpdateDispatcher dispatcher = new UpdateDispatcher(this, 3);
        context.listeners.put(events, dispatcher);
        EngineRegistry.buildEntity(this, context);
    }

    private void notifyPose(TapGesture.TapState state) {
        // Read into a local, so clearing the field for oneShot does not affect the call in
        // progress.
        PoseCallback callback = this.callback;
        if (callback != null && this.reportPose) {
            Vector32 worldPosition = this.getWorldPosition();
            // New Vector32 and Quaternion2 objects are built from the world pose before being
            // handed to the callback.
            Vector32 position = new Vector32(worldPosition);
            Quaternion2 worldRotation = this.getWorldRotation();
            callback.onPose(position, new Quaternion2(worldRotation));
            if (this.oneShot) {
                this.callback = null;
            }
        }
    }

    /**
     * A new callback takes effect only when none is set; oneShot is updated either way, and
     * applies to whichever callback is current.
     */
    public final void setCallback(PoseCallback callback, boolean oneShot) {
        if (this.callback == null) {
            this.callback = callback;
        }

        this.oneShot = oneShot;
    }

    public static void dispatch(AnchoredObj anchoredObj, TapGesture.TapState tapState) {
        anchoredObj.notifyPose(tapState);
    }

    public interface PoseCallback {
        void onPose(Vector32 position, Quaternion2 rotation);
    }
}
