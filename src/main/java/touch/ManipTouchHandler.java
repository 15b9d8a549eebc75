/*
 * Touch predicate that passes the ticket's own intersection to the first intersected object that
 * is a PickHandler. It reports whether any such object was found.
 */
package touch;

import app.render6.PickHandler;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;

import event.Publisher;

import render.effect.Effect;

public final class ManipTouchHandler implements Publisher.Predicate2 {

    @Override
    public boolean test(final Object obj) {
        final Referencer.Ticket ticket = (Referencer.Ticket)obj;
        // The intersection comes from ticket.object(), not from o, and must be an Effect.EffectDefault
        // or ClassCastException is thrown.
        for (final BasicObj o : ticket.intersectedSimpleObj()) {
            if (o instanceof PickHandler) {
                final Referencer.Ticket.TicketEntry entry = ticket.object();
                ((PickHandler)o).onPicked((Effect.EffectDefault)entry.getIntersection());
                // Only the first PickHandler in intersection order is notified. The rest are not
                // visited.
                return true;
            }
        }
        return false;
    }
}
