package screen;

import app.ar.screen.RenderDefaults;

/** A screen renderer that follows the render size RenderDefaults.pool publishes. */
public interface ScreenRenderer {
    void applyDefaults(RenderDefaults.Vec2 size);
}
