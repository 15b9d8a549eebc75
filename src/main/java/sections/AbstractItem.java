/*
 * Keeps the five item flags as public fields behind the SearchItemAdapterItem getters and setters,
 * and leaves layout, view holder creation and binding to subclasses. Each setter only stores its
 * value and notifies nothing.
 */
package sections;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the flags of an adapter item: shown, selectable, draggable and swipeable.
 */
public abstract class AbstractItem<VH extends RecyclerView.ViewHolder> implements SearchItemAdapterItem<VH> {

    /**
     * Defaults: a new item is enabled, shown and selectable, but neither draggable nor swipeable,
     * until the setters or fields change this.
     */
    public boolean enabled = true;
    public boolean hidden = false;
    public boolean selectable = true;
    public boolean draggable = false;
    public boolean swipeable = false;

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public boolean isDraggable() {
        return draggable;
    }

    @Override
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    @Override
    public boolean isSwipeable() {
        return swipeable;
    }

    @Override
    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }
}
