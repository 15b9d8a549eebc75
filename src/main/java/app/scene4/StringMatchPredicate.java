/*
 * Predicate bound to one pattern string. The kind chosen at construction decides the element type
 * and the matcher, and test casts each element and passes the pattern to that matcher as the first
 * argument. Kinds 0, 2 and 4 test model descriptors, kind 1 tests a BasicObj and kinds 8 and 9
 * test containers. Kinds 3, 5, 6 and 7 and any unlisted kind test anchors.
 */
package app.scene4;

import anchor.Anchor2;
import anchor.AnchorList;
import app.furniture.link.LinkResolver;
import app.iterable.FilterableIterable;
import app.render3d.Representation3D;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;
import intersection.IntersectionComponent;
import poi.ConfigPoint;
import scene.node.Node2;

public final class StringMatchPredicate implements FilterableIterable.Predicate2 {

    // region Fields
    public final int kind;
    /**
     * Passed as the first argument of every matcher; it is final, so one instance always matches
     * against the same pattern.
     */
    public final String pattern;
    // endregion

    // region Constructors
    public StringMatchPredicate(final String pattern, final int kind) {
        this.kind = kind;
        this.pattern = pattern;
    }
    // endregion

    // region Overriding Methods
    @Override
    public boolean test(Object object) {
        switch (kind) {
            case 0: {
                final Model3D.Descriptor model = (Model3D.Descriptor) object;
                return Furniture2.lambdaHasSpecName(pattern, model);
            }
            case 1: {
                BasicObj model = (BasicObj) object;
                return Furniture2.lambdaHasSingleTag(pattern, model);
            }
            case 2: {
                final Model3D.Descriptor descriptor = (Model3D.Descriptor) object;
                return ConfigPoint.modelNameEquals(pattern, descriptor);
            }
            case 3: {
                final Anchor2 anchor = (Anchor2) object;
                return ConfigPoint.matchesAnchorId(pattern, anchor);
            }
            case 4: {
                final Model3D.Descriptor descriptor = (Model3D.Descriptor) object;
                return ConfigPoint.modelNameContains(pattern, descriptor);
            }
            // Kinds 5 and 7 both compare anchor labels through LinkResolver.isSameAnchorLabel, so
            // they give the same result for the same input.
            case 5: {
                final Anchor2 anchor = (Anchor2) object;
                return LinkResolver.isSameAnchorLabel(pattern, anchor);
            }
            case 6: {
                final Anchor2 anchor = (Anchor2) object;
                return LinkResolver.isSameAnchorKey(pattern, anchor);
            }
            case 7: {
                final Anchor2 anchor = (Anchor2) object;
                return LinkResolver.isSameAnchorLabel(pattern, anchor);
            }
            case 8: {
                final Node2.Container container = (Node2.Container) object;
                return Representation3D.matchesId(pattern, container);
            }
            case 9: {
                final Node2.Container container = (Node2.Container) object;
                return IntersectionComponent.hasNodeWithId(pattern, container);
            }
            // Any kind outside 0 to 9 matches anchors through AnchorList.matchesPattern.
            default: {
                final Anchor2 anchor = (Anchor2) object;
                return AnchorList.matchesPattern(pattern, anchor);
            }
        }
    }
    // endregion
}
