/*
 * Predicate over scene nodes that judges each node's furniture. A node passes when its furniture
 * id matches typeId. When filters are present, at least one female anchor whose name equals this
 * filter's name must also share a location tag with some filter anchor. Name and tag comparisons
 * ignore case.
 */
package app.collision.query;

import anchor.Anchor2;

import app.iterable.FilterableIterable;
import app.iterable.PredicateFilteredIterable;
import app.scene4.Furniture2;
import app.scene6.SceneNode;

import collection.InnerArray;

import java.util.Objects;

public final class QueryFilter implements FilterableIterable.Predicate2 {
    public final String name;
    public final InnerArray<? extends Anchor2> filters;
    public final long typeId;

    public QueryFilter(String name, long typeId, InnerArray<? extends Anchor2> filters) {
        this.name = name;
        this.typeId = typeId;
        this.filters = filters;
    }

    /**
     * True when any of the anchor's locations equals tag, ignoring case; a null tag throws
     * NullPointerException before any scan.
     */
    public static boolean containsName(Anchor2 anchor, String tag) {
        Objects.requireNonNull(tag);
        return anchor.locations.any(entry -> tag.equalsIgnoreCase((String) entry));
    }

    /**
     * True when some location of other also appears among the anchor's locations.
     */
    public static boolean intersectsAny(Anchor2 anchor, Anchor2 other) {
        return other.locations.any(tag -> containsName(anchor, (String) tag));
    }

    private boolean matchesAnyFilter(Anchor2 anchor) {
        return this.filters.any(filter -> intersectsAny(anchor, (Anchor2) filter));
    }

    private boolean matchesName(Anchor2 anchor) {
        return anchor.name.equalsIgnoreCase(this.name);
    }

    @Override // app.iterable.FilterableIterable.Predicate2
    public boolean test(Object obj) {
        Furniture2 value = ((SceneNode) obj).context;
        InnerArray<Anchor2> anchors = value.anchors.femaleAnchors;
        boolean matches = true;
        long id = this.typeId;
        // A negative typeId acts as a wildcard for any furniture id; for example, -1 accepts
        // everything, while 7 accepts only furnitureId 7.
        if (id < 0 || id == value.furnitureId) {
            InnerArray<? extends Anchor2> filters = this.filters;
            // With null or empty filters, the type check alone decides and matches stays true.
            if (filters != null && !filters.isEmpty()) {
                Objects.requireNonNull(anchors);
                // Anchors carrying the filter's name, of which at least one must share a tag with a filter
                matches = new PredicateFilteredIterable(anchor -> matchesName((Anchor2) anchor), anchors)
                        .any(anchor -> matchesAnyFilter((Anchor2) anchor));
            }
        } else {
            matches = false;
        }
        return matches;
    }
}
