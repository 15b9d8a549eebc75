/*
 * Base for a list header item that owns a list of child section items and tracks whether it is
 * expanded.
 */
package sections;

import ui.adapter.ChooserItemData;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableItem<VH extends ChooserItemData, S extends SectionItem> extends AbstractItem<VH> implements HeaderItem<VH>, ExpandableItem<VH, S> {

    public boolean expanded = false;
    public ArrayList<S> children;

    /**
     * New items start visible, expanded and not selectable; children stays null until it is
     * assigned.
     */
    public AbstractExpandableItem() {
        setHidden(false);
        expanded = true;
        setSelectable(false);
    }

    @Override
    public final boolean isExpanded() {
        return expanded;
    }

    @Override
    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public final List<S> getChildren() {
        return children;
    }

    @Override
    public final void onClick() {
        // NO-OP
    }

}
