/*
 * Predicate and mapper bound to one Furniture2. test picks its check by kind: kind 0 validates a
 * descriptor through Furniture2.lambdaIsValidModelSpec, and kind 2 compares another Furniture2
 * through SelectionSet.isDifferent. Every other kind compares through
 * ObjectSelector.isSameSelection. apply ignores kind and looks a model up by name with
 * ConfigPoint.findModelByName.
 */
package app.scene4;

import app.events.ObjectSelector;
import app.iterable.FilterableIterable;
import app.iterable.Mappable;
import app.selection.SelectionSet;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;
import poi.ConfigPoint;

public final class NodePredicate implements FilterableIterable.Predicate2, Mappable.Mapper {

    // region Fields
    public final int kind;
    public final Furniture2 node;
    // endregion

    // region Constructors
    public NodePredicate(final Furniture2 node, final int kind) {
        this.kind = kind;
        this.node = node;
    }
    // endregion

    // region Inherence
    @Override
    public boolean test(Object object) {
        switch (kind) {
            case 0: {
                final Model3D.Descriptor model = (Model3D.Descriptor) object;
                return Furniture2.lambdaIsValidModelSpec(node, model);
            }
            case 2: {
                final Furniture2 model = (Furniture2) object;
                return SelectionSet.isDifferent(node, model);
            }
            // Kind 1 and every kind other than 0 and 2 land here.
            default: {
                final Furniture2 model = (Furniture2) object;
                return ObjectSelector.isSameSelection(node, model);
            }
        }
    }

    @Override
    public Object apply(Object param) {
        final String label = (String) param;
        return ConfigPoint.findModelByName(node, label);
    }
    // endregion
}
