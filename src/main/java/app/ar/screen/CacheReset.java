/*
 * Callback that resets an ArScreenRenderer according to its mode: mode 0 only switches rendering
 * off, while any other mode marks the engine not ready, clears pending callbacks, runs the render
 * events, clears each registered publisher and drops the shared engine manager instance.
 */
package app.ar.screen;

import app.engine.EngineManager;
import callbacks.CallbackList;
import callbacks.Clearable;
import collection.InnerArray;
import event.Publisher;
import frame.FrameEvents;

public final class CacheReset implements CallbackList.Callback {
    public final int mode;

    public final ArScreenRenderer owner;

    @Override public final void run() {
        switch (mode) {
            case 0 -> {
                owner.renderEnabled = false;
            }
            default -> {
                owner.engineReady = false;
                owner.pendingCallbacks.clear();
                FrameEvents.RenderEvents.runAll();
                // Each registry element is cast to Clearable, so an element that isn't one throws
                // ClassCastException here.
                final InnerArray registry = Publisher.Registry.getAll();
                // Clear every registered publisher
                for (int i = 0; i < registry.size; i++) {
                    ((Clearable) registry.elements[i]).clear();
                }
                if (null != EngineManager.instance) {
                    EngineManager.instance = null;
                }
            }
        }
    }

    public CacheReset(ArScreenRenderer owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
}
