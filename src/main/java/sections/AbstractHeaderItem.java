/*
 * Base for header items, which start hidden and cannot be selected.
 */
package sections;

import ui.adapter.ChooserItemData;

public abstract class AbstractHeaderItem<VH extends ChooserItemData> extends AbstractItem<VH> implements HeaderItem<VH> {

    public AbstractHeaderItem() {
        setHidden(true);
        setSelectable(false);
    }

}
