package events;

import app.observable.IdleSubject;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;

/** The pick results (tickets) of the 3D view, which the input router hands to the touch filters. */
public final class ReferencerEvents {
    public static final IdleSubject<Referencer.Ticket> TICKETS = new IdleSubject<>();

    private ReferencerEvents() {
    }
}
