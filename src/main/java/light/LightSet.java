package light;

import app.math.vector.Vector32;
import graphics.Color2;

/**
 * The lights of an environment file: directional and ponctual lights. followCamera makes a light
 * move with the camera (the shaders send it as a 0/1 factor).
 */
public final class LightSet {

    private LightSet() {
    }

    public static final class DirectionalLight {
        public final Vector32 direction = new Vector32();
        public final Color2 color = new Color2(1f, 1f, 1f, 1f);
        public boolean followCamera;
    }

    public static final class PonctualLight {
        public final Vector32 position = new Vector32();
        public final Color2 color = new Color2(1f, 1f, 1f, 1f);
        public boolean followCamera;
    }
}
