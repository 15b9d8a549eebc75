/*
 * Anchor-bound predicate whose kind picks the test. Kind 0 treats each element as a name and
 * checks it with Furniture2.lambdaHasAnchorNamed against the stored anchor. Every other kind
 * treats the element as an Anchor2 and delegates to QueryFilter.intersectsAny.
 */
package app.scene4;

import anchor.Anchor2;
import app.collision.query.QueryFilter;
import app.iterable.FilterableIterable;

public final class LookupPredicate implements FilterableIterable.Predicate2 {

    // region Fields
    public final int kind;
    public final Anchor2 tag;
    // endregion

    // region Constructors
    public LookupPredicate(final Anchor2 tag, final int kind) {
        this.kind = kind;
        this.tag = tag;
    }
    // endregion

    // region Overriding Methods
    @Override
    public boolean test(Object object) {
        switch (kind) {
            case 0: {
                String name = (String) object;
                return Furniture2.lambdaHasAnchorNamed(tag, name);
            }
            default: {
                final Anchor2 anchor = (Anchor2) object;
                return QueryFilter.intersectsAny(tag, anchor);
            }
        }
    }
    // endregion
}
