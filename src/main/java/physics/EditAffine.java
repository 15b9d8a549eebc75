package physics;

import app.math.vector.Vector22;

/** Takes the 2D vectors (sizes, offsets) an observable sends to an affine edit. */
public interface EditAffine {
    void handleVector(Vector22 vector);
}
