/*
 * Provides program-wide static publishers for pointer, zoom and gesture input, along with the
 * payload types they carry. Input code publishes events to these shared channels and listeners
 * subscribe to them. Each publisher is a single static instance.
 */
package input;

import event.Publisher;
import app.math.vector.Vector22;

public final class InputBindings {

    public static final class MouseEvent {
        /**
         * A fresh vector is made for each event; the constructor then overwrites both components
         * with the int coordinates widened to float.
         */
        public final Vector22 position = new Vector22(0.0F, 0.0F);
        public final int pointerId;
        public final MouseButton button;

        public MouseEvent(int x, int y, int pointerId, MouseButton button) {
            this.position.x = x;
            this.position.y = y;
            this.pointerId = pointerId;
            this.button = button;
        }
    }
    public static final Publisher<MouseEvent> mousePressEvents = Publisher.create();
    public static final Publisher<MouseEvent> mouseReleaseEvents = Publisher.create();
    public static final Publisher<MouseEvent> mouseMoveEvents = Publisher.create();

    public static final class Distance {
        public final float magnitude;
        public Distance(float magnitude) { this.magnitude = magnitude; }
    }
    public static final Publisher<Distance> zoomEvents = Publisher.create();

    /**
     * ActionTag has no fields, so a tap, double-tap or long-press event is identified only by the
     * publisher it arrives on.
     */
    public static final class ActionTag {}
    public static final Publisher<ActionTag> tapEvents = Publisher.create();
    public static final Publisher<ActionTag> doubleTapEvents = Publisher.create();
    public static final Publisher<ActionTag> longPressEvents = Publisher.create();

    public enum MouseButton {
        LEFT_MOUSE_BUTTON,
        RIGHT_MOUSE_BUTTON,
        MIDDLE_MOUSE_BUTTON,
    }
}
