package app.input;

import app.math.vector.Vector22;
import app.observable.Observer;
import app.observable.Subscription;
import collection.InnerArray;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;
import event.Publisher;
import events.ReferencerEvents;
import input.InputBindings;
import util.AppUtils;

/**
 * Routes the touches of the 3D view. A press released where it started (within the density's
 * click precision) is a click: the objects under it are picked into a ticket, published on
 * ReferencerEvents.TICKETS. Each ticket goes to the filters in the order they were added, until
 * one takes it. The scene builds a new router when it starts; instance is the last one built.
 */
public final class InputRouter implements Observer<Referencer.Ticket> {
    public static InputRouter instance;

    public final InnerArray<Publisher.Predicate2<Referencer.Ticket>> filters = new InnerArray<>();
    private final Vector22 pressPosition = new Vector22(0f, 0f);
    private int pressPointer = -1;
    private final Subscription tickets;

    /** The previous router stops taking tickets: one scene routes at a time. */
    public InputRouter() {
        if (instance != null) {
            instance.tickets.dispose();
        }
        instance = this;
        tickets = ReferencerEvents.TICKETS.subscribe(this);
        InputBindings.mousePressEvents.addListener(this::onPress);
        InputBindings.mouseReleaseEvents.addListener(this::onRelease);
    }

    public void add(final Publisher.Predicate2<Referencer.Ticket> filter) {
        filters.add(filter);
    }

    /** Hands the ticket to the filters in order; true when one took it. */
    public boolean route(final Referencer.Ticket ticket) {
        for (final Publisher.Predicate2<Referencer.Ticket> filter : filters) {
            if (filter.test(ticket)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onNext(final Referencer.Ticket ticket) {
        route(ticket);
    }

    @Override
    public void onComplete() {
        filters.clear();
    }

    private void onPress(final InputBindings.MouseEvent event) {
        pressPointer = event.pointerId;
        pressPosition.x = event.position.x;
        pressPosition.y = event.position.y;
    }

    private void onRelease(final InputBindings.MouseEvent event) {
        if (event.pointerId != pressPointer || instance != this) {
            return;
        }
        pressPointer = -1;
        final float dx = event.position.x - pressPosition.x;
        final float dy = event.position.y - pressPosition.y;
        final float precision = AppUtils.getDeviceInfo().getDensityBucket().clicPrecision;
        if (dx * dx + dy * dy <= precision * precision) {
            ReferencerEvents.TICKETS.notifyObservers(
                    Referencer.getInstance().pickObj(event.position, true, false));
        }
    }
}
