package screen;

import app.ar.screen.RenderDefaults;

/** A screen that follows the size of the surface it draws on (RenderDefaults.pool). */
public interface ScreenRenderer {
    /** The surface now has this size. */
    void applyDefaults(RenderDefaults.Vec2 size);
}
