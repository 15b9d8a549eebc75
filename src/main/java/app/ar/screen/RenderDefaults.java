package app.ar.screen;

import callbacks.CallbackList;
import event.Publisher;

/**
 * Fields here are implicitly public static final: one shared instance each, created when the
 * interface first initializes.
 */
public interface RenderDefaults {
    CallbackList emptyFill = Publisher.createFilter();
    Publisher<Vec2> pool = Publisher.create();
    CallbackList cursorTint = Publisher.createFilter();
    /** The frame: the list the render loop runs each frame (cursorTint under the loop's name). */
    CallbackList renderTick = cursorTint;
    CallbackList hoverTint = Publisher.createFilter();
    CallbackList selectTint = Publisher.createFilter();
    CallbackList dragTint = Publisher.createFilter();

    /**
     * Immutable; both coordinates are fixed at construction.
     */
    final class Vec2 {
        // region : Variables

        public final float horizontal;

        public final float vertical;

        // endregion

        // region : Constructors

        public Vec2(float horizontal, float vertical) {
            this.horizontal = horizontal;
            this.vertical = vertical;
        }

        // endregion
    }
}
