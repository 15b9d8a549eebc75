package visibility;

import model.Material2;

/** The visibility and animation controls of a shown model (Representation3D holds them). */
public final class VisibilityManager {

    private VisibilityManager() {
    }

    public interface Listener {
        /** Advances the running animation. */
        void reset();

        /** Plays the animation of that name. */
        void setLabel(String label);

        void hide();

        void show();

        /** Adds an animation the model can then play. */
        void setStyle(Material2 style);
    }
}
