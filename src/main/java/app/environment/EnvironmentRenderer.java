package app.environment;

/**
 * A renderer of the scene's surroundings (camera background, occlusion) whose depth-write state
 * is put back when an update begins.
 */
public interface EnvironmentRenderer {
    /** Turns depth writes back on. */
    void reset();

    static void reset(final EnvironmentRenderer renderer) {
        renderer.reset();
    }
}
