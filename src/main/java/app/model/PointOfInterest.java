package app.model;

import anchors.AnchorTarget;

/**
 * An information point of a model, placed by its anchor's position and rotation.
 */
public final class PointOfInterest extends AnchorTarget {

    public PointOfInterest(String id, String name) {
        super(id, name);
    }
}
