package app.quadenix.scene;

import app.iterable.FilterableIterable;
import app.iterable.Mappable;
import app.iterable.Sequence;
import app.render3d.Representation3D;

import collection.Pair2;

import scene.node.Node2;

/**
 * Mapping and filtering both use the same source. apply expects Pair2 elements and test
 * expects Node2.Container.
 */
public final class SourceFunction implements Mappable.Mapper, FilterableIterable.Predicate2<Node2.Container> {
    public final Sequence source;

    public SourceFunction(final Sequence source) {
        this.source = source;
    }

    @Override
    public final Object apply(final Object o) {
        return DimensionView.nearestAncestorEntry(this.source, (Pair2) o);
    }

    @Override
    public final boolean test(final Node2.Container o) {
        return Representation3D.filterByGroup(this.source, o);
    }
}
