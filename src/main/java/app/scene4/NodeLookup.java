/*
 * Node-bound mapper and predicate. apply resolves a string label against the stored Furniture2,
 * through Furniture2.lambdaFindModelSpec for kind 0 and through ConfigPoint.findModel for every
 * other kind. test ignores kind and checks each Furniture2 element with
 * CameraController.isValidTarget, passing the stored node first.
 */
package app.scene4;

import app.iterable.FilterableIterable;
import app.iterable.Mappable;
import app.scene.CameraController;
import poi.ConfigPoint;

public final class NodeLookup implements Mappable.Mapper, FilterableIterable.Predicate2 {

    // region Fields
    public final int kind;
    public final Furniture2 node;
    // endregion

    // region Constructors
    public NodeLookup(final Furniture2 node, final int kind) {
        this.kind = kind;
        this.node = node;
    }
    // endregion

    // region Overriding Methods
    @Override
    public Object apply(Object param) {
        switch (kind) {
            case 0: {
                final String label = (String) param;
                return Furniture2.lambdaFindModelSpec(node, label);
            }
            default: {
                final String label = (String) param;
                return ConfigPoint.findModel(node, label);
            }
        }
    }

    @Override
    public boolean test(Object object) {
        final Furniture2 model = (Furniture2) object;
        return CameraController.isValidTarget(node, model);
    }
    // endregion
}
