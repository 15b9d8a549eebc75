/*
 * Camera callbacks that carry state in a PlacedItemTransform.
 */
package app.render2;

import app.flooring.PlacedItemTransform;

public interface CameraListener {
    void onCameraIn(PlacedItemTransform state);

    void onCameraOut(PlacedItemTransform state);
}
