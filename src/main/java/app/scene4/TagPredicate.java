/*
 * Anchor-bound predicate. Kind 0 compares each element, an Anchor2, with the stored anchor through
 * Furniture2.lambdaHasMatchingAnchor. Any other kind treats each element as a name and checks it
 * with QueryFilter.containsName. This is LookupPredicate with the element types of its two kinds
 * swapped.
 */
package app.scene4;

import anchor.Anchor2;
import app.collision.query.QueryFilter;
import app.iterable.FilterableIterable;

public final class TagPredicate implements FilterableIterable.Predicate2 {

    // region Fields
    public final int kind;
    public final Anchor2 tag;
    // endregion

    // region Constructors
    public TagPredicate(final Anchor2 tag, final int kind) {
        this.kind = kind;
        this.tag = tag;
    }
    // endregion

    // region Overriding Methods
    @Override
    public boolean test(Object object) {
        switch (kind) {
            case 0: {
                final Anchor2 anchor = (Anchor2) object;
                return Furniture2.lambdaHasMatchingAnchor(tag, anchor);
            }
            default: {
                String label = (String) object;
                return QueryFilter.containsName(tag, label);
            }
        }
    }
    // endregion
}
