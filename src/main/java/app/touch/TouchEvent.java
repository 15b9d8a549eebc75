package app.touch;

import app.math.vector.Vector22;
import app.render2.RenderView;
import app.scene4.UpdateDispatcher;
import app.visualization.scene.DeferredAction;
import frame.FrameEvents;

/**
 * A scene of the 3D view, one kind for each factory that SceneManager registers (its type id is
 * the factory's index): what it draws, the input and frames it takes, and its end. From its
 * creation until reset, it gets every frame update (onTick) and every viewport size change.
 */
public abstract class TouchEvent {
    private final DeferredAction frameCallback = new DeferredAction(this, 9);
    private final UpdateDispatcher sizeListener = new UpdateDispatcher(this, 15);

    protected TouchEvent() {
        FrameEvents.FrameStages.UPDATE.register(frameCallback);
        FrameEvents.VIEWPORT_CHANGES.addListener(sizeListener);
    }

    /** The scene kind: its factory's index in SceneManager.factories. */
    public abstract int getTypeId();

    /** What the scene draws. */
    public abstract RenderView getRenderView();

    /** True for the scenes where the 3D objects are worked on. */
    public abstract boolean isActive();

    /** The view's new size, for the scenes that take it as their input (the 2D editor modules). */
    public void onInput(Vector22 input) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onTick() {
    }

    public void onSizeChanged(Vector22 size) {
        onInput(size);
    }

    /** The frame update: runs the scene's tick. */
    public void dispatch() {
        onTick();
    }

    /** Ends the scene: it gets no more frames nor size changes. */
    public void reset() {
        FrameEvents.FrameStages.UPDATE.unregister(frameCallback);
        FrameEvents.VIEWPORT_CHANGES.removeListener(sizeListener);
    }
}
