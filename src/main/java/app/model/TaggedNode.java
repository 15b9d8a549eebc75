/*
 * Anchor target carrying a fixed flag, a changeable enabled flag and a list of string tags.
 */
package app.model;

import anchors.AnchorTarget;
import collection.InnerArray;

public final class TaggedNode extends AnchorTarget {
    public final boolean fixed;

    public boolean enabled;

    /**
     * Starts empty.
     */
    public final InnerArray<String> tags = new InnerArray<>();

    public TaggedNode(String id, String anchorName, boolean enabled, boolean fixed) {
        super(id, anchorName);
        this.enabled = enabled;
        this.fixed = fixed;
    }
}
