package anchor;

import collection.InnerArray;

/**
 * The anchors of a model scene file: male anchors attach the model, female anchors host others.
 */
public class AnchorList {
    public final InnerArray<Anchor2> maleAnchors = new InnerArray<>();
    public final InnerArray<Anchor2> femaleAnchors = new InnerArray<>();

    public void addMaleAnchor(Anchor2 anchor) {
        maleAnchors.add(anchor);
    }

    /** A host anchor matches the model id that names it, ignoring case. */
    public static boolean matchesPattern(String pattern, Anchor2 anchor) {
        return anchor.id.equalsIgnoreCase(pattern);
    }
}
