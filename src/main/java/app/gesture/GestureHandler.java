/*
 * Base class for pointer gestures. Each instance subscribes itself to the global press, move and
 * release event sources in its constructor, and subclasses implement the three callbacks.
 */
package app.gesture;

import app.scene4.CallbackDispatcher;
import input.InputBindings;
import input.InputBindings.MouseEvent;

@SuppressWarnings({ "AbstractClassNeverImplemented" })
public abstract class GestureHandler {

    public interface GestureListener {}

    public enum GesturePhase {
        BEGIN,
        MOVEMENT,
        END
    }

    // Subclasses set this before each publish, so listeners read the stage from the instance.
    public GesturePhase phase;

    public GestureHandler() {
        InputBindings.mousePressEvents.addListener(new GestureDispatcher(this, 0));
        InputBindings.mouseMoveEvents.addListener(new CallbackDispatcher(this, 11));
        InputBindings.mouseReleaseEvents.addListener(new GestureDispatcher(this, 1));
    }

    public abstract void onPointerDown(MouseEvent pe);
    public abstract void onPointerMove(MouseEvent pe);
    public abstract void onPointerUp(MouseEvent pe);
}
