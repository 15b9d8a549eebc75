package app.gesture;

import event.Observable2;
import input.InputBindings.MouseEvent;

/**
 * Forwards a pointer event to the referenced gesture handler: index 0 as a press,
 * any other index as a release.
 */
public final class GestureDispatcher implements Observable2.Listener {

    public final int index;
    public final GestureHandler handler;

    public GestureDispatcher(GestureHandler handler, int index) {
        this.index = index;
        this.handler = handler;
    }

    @Override
    public void onUpdate(Object arg) {
        switch (index) {
            case 0 -> handler.onPointerDown((MouseEvent)arg);
            default -> handler.onPointerUp((MouseEvent)arg);
        }
    }
}
