package frame;

import callbacks.CallbackList;
import collection.InnerArray;
import event.Observable2;
import event.Publisher;

/**
 * The engine's frame hub: the stages a frame runs through, the callbacks run when a scene starts
 * and when the engine is disposed, and the publishers that frame and viewport changes go through.
 */
public final class FrameEvents {

    /**
     * The stages of one frame, in the order the render loop triggers them.
     */
    public enum FrameStages {
        BEGIN_UPDATE,
        UPDATE,
        END_UPDATE,
        PRE_RENDER,
        BEGIN_RENDER,
        RENDER,
        END_RENDER,
        POST_RENDER;

        public final CallbackList callbacks = new CallbackList();

        public final void register(CallbackList.Callback callback) {
            callbacks.addCallback(callback);
        }

        public final void unregister(CallbackList.Callback callback) {
            callbacks.removeCallback(callback);
        }

        // Runs this stage's callbacks in registration order.
        public final void trigger() {
            callbacks.runAll();
        }
    }

    /**
     * Run once when the engine is disposed. Kept in the publisher registry, so a full reset clears it.
     */
    public static final CallbackList RenderEvents = Publisher.createFilter();
    public static final InnerArray<CallbackList.Callback> renderEvents = RenderEvents.callbacks;
    public static final InnerArray<CallbackList.Callback> disposeCallbacks = RenderEvents.callbacks;
    public static final InnerArray<CallbackList.Callback> disposeEvents = RenderEvents.callbacks;

    /**
     * Run when a scene starts.
     */
    public static final CallbackList instance = Publisher.createFilter();
    public static final InnerArray<CallbackList.Callback> frameEvents = instance.callbacks;

    /**
     * Frame updates, published with the frame's delta time.
     */
    public static final Publisher<Float> listeners = Publisher.create();
    public static final Publisher<Float> channel = listeners;

    /**
     * The viewport size, published when the surface changes.
     */
    public static final Publisher<Object> VIEWPORT_CHANGES = Publisher.create();

    private FrameEvents() {
    }
}
