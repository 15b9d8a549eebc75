/*
 * An entity engine whose components subscribe wrapper listeners to gesture publishers and forward
 * events only while enabled. createComponent takes the publisher-to-listener map from a
 * ListenerContext key and passes it to a new ShaderEventHandler. The handler subscribes one
 * wrapper per publisher and records it, so dispose can unsubscribe that same object. activate and
 * deactivate gate forwarding without touching the subscriptions.
 */
package providers;

import java.util.HashMap;
import java.util.Map;

import app.component.ComponentFactory2;
import app.gesture.DragGesture;
import app.gesture.GestureHandler;
import app.gesture.PinchGesture;
import app.gesture.RotateGesture;
import app.gesture.TapGesture;
import collection.InnerArray;
import ecs.Component2;
import ecs.Engine;
import ecs.EngineRegistry;
import ecs.Entity;
import event.Observable2;
import event.Publisher;

/** Engine whose components forward updates from each publisher to its listener while enabled. */
public final class DefaultShaderProvider extends Engine {
    /**
     * Registered once when the class loads; this id tags the engine, its keys and every component
     * it makes.
     */
    public static final int typeId = EngineRegistry.register(ComponentFactory2.KIND_4);

    @Override public Component2 createComponent(final Entity entity, final EngineKey key) {
        // The key must be a ListenerContext; any other EngineKey fails this cast with a
        // ClassCastException.
        final ListenerContext eventListeners = (ListenerContext) key;
        return new ShaderEventHandler(eventListeners.listeners);
    }

    public DefaultShaderProvider() {
        final InnerArray handlers = new InnerArray();
        handlers.add(new TapGesture());
        handlers.add(new PinchGesture());
        handlers.add(new RotateGesture());
        handlers.add(new DragGesture());
    }

    public static final class ListenerContext extends EngineKey {
        /**
         * Maps each publisher to the listener that receives its events; as a HashMap, it holds at
         * most one listener per publisher.
         */
        public final HashMap<Publisher<? extends GestureHandler.GestureListener>, Observable2.Listener<? extends GestureHandler.GestureListener>> listeners = new HashMap<Publisher<? extends GestureHandler.GestureListener>, Observable2.Listener<? extends GestureHandler.GestureListener>>();

        public ListenerContext() {
            // Ties the key to this engine's component type.
            super(typeId);
        }
    }

    @Override public int getComponentType() { return typeId; }

    @Override public int[] getDependencies() {
        // No other component types are required, so a shared empty array is returned.
        return emptyInts;
    }
    public static final int[] emptyInts = new int[0];

    public static final class ShaderEventHandler implements Component2 {
        /**
         * Holds the wrappers actually registered, not the caller's listeners, because
         * removeListener needs the same object that addListener received.
         */
        public final HashMap<Publisher<? extends GestureHandler.GestureListener>, Observable2.Listener<? extends GestureHandler.GestureListener>> listeners = new HashMap<Publisher<? extends GestureHandler.GestureListener>, Observable2.Listener<? extends GestureHandler.GestureListener>>();
        public boolean enabled = true;

        public ShaderEventHandler(final HashMap<Publisher<? extends GestureHandler.GestureListener>, Observable2.Listener<? extends GestureHandler.GestureListener>> eventListeners) {
            // An empty map subscribes nothing, and the component stays inert.
            for(Map.Entry<Publisher<? extends GestureHandler.GestureListener>, Observable2.Listener<? extends GestureHandler.GestureListener>> eventListener: eventListeners.entrySet()) {
                // The wrapper captures the caller's map entry and reads its listener at each
                // event, rather than copying the listener now.
                final Observable2.Listener<GestureHandler.GestureListener> localListener = event -> notifyListener(eventListener, event);
                ((Publisher) eventListener.getKey()).addListener(localListener);
                listeners.put((Publisher<? extends GestureHandler.GestureListener>) eventListener.getKey(), localListener);
            }
        }

        private void notifyListener(Map.Entry<Publisher<? extends GestureHandler.GestureListener>, Observable2.Listener<? extends GestureHandler.GestureListener>> eventListener, final GestureHandler.GestureListener event) {
            // Disabled components drop events rather than queue them, so events that arrive while
            // deactivated are lost.
            if(enabled) {
                ((Observable2.Listener<GestureHandler.GestureListener>) eventListener.getValue()).onUpdate(event);
            }
        }

        /** Forwards event to the listener of eventListener, as the subscribed wrapper does. */
        public static void dispatch(final ShaderEventHandler handler, final Map.Entry eventListener, final GestureHandler.GestureListener event) {
            handler.notifyListener(eventListener, event);
        }

        @Override public int getComponentId() {
            return typeId;
        }

        @Override public void deactivate() {
            // Stops forwarding while the publisher subscriptions stay in place.
            enabled = false;
        }

        @Override public void activate() {
            enabled = true;
        }

        /**
         * Unsubscribes each stored wrapper; the map and the enabled flag are left unchanged.
         */
        @Override public void dispose() {
            for(Map.Entry<Publisher<? extends GestureHandler.GestureListener>, Observable2.Listener<? extends GestureHandler.GestureListener>> listeners: listeners.entrySet()) {
                ((Publisher) listeners.getKey()).removeListener((Observable2.Listener) listeners.getValue());
            }
        }
    }
}
