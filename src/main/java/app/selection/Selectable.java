package app.selection;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;

import event.Publisher;

/**
 * Base class of the selection tools; publishes the tool when it is activated or deactivated
 */
public abstract class Selectable {
    /**
     * Both buses are static, so every listener hears every tool change, including changes made by
     * the tool it belongs to.
     */
    public static final Publisher<Selectable> activatedBus = Publisher.create();
    public static final Publisher<Selectable> deactivatedBus = Publisher.create();
    public boolean selected;

    public final void activate() {
        // The flag is set before publishing, so listeners already see the new state.
        this.selected = true;
        activatedBus.publish(this);
    }

    public final void deactivate() {
        this.selected = false;
        deactivatedBus.publish(this);
    }

    /**
     * Brings the tool up to date after the scene changed. Tools whose state derives from the
     * scene override it; the others have nothing to refresh.
     */
    public void refresh() {
    }

    /**
     * Clear the current selection
     */
    public abstract void clearSelection();

    public abstract void dispose();

    /**
     * Create a filter that handles the object hit by a picking ticket
     * @return: A function that returns true if the ticket was handled
     */
    public abstract Publisher.Predicate2<Referencer.Ticket> createTicketFilter();
}
