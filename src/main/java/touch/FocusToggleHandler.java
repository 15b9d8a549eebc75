/*
 * One static Boolean publisher carries focus state. A touch test publishes true and disableFocus
 * publishes false. listener wraps an observer in a callback dispatcher, adds it to the publisher
 * and returns a Subscription that removes that same dispatcher when invoked.
 */
package touch;

import app.observable.Subscription;
import app.observable.Observer;

import app.scene4.CallbackDispatcher;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballDispatchKind;

import event.Observable2;
import event.Publisher;

import java.util.Objects;

public final class FocusToggleHandler implements Publisher.Predicate2 {
    public static final Publisher<Boolean> focusState = Publisher.create();
    public static final TrackballDispatchKind manipulator =
        TrackballDispatchKind.KIND_10;

    private static Subscription buildListener(final Observer handler) {
        Objects.requireNonNull(handler);
        final CallbackDispatcher listener = new CallbackDispatcher(handler, 7);
        focusState.addListener(listener);
        return () -> enableFocus(listener);
    }

    public static Subscription listener(final Observer handler) {
        return buildListener(handler);
    }

    @Override
    public boolean test(final Object o) {
        final Referencer.Ticket ticket = (Referencer.Ticket)o;
        focusState.publish(true);
        // Returns true after publishing, so every touch that reaches this predicate counts as
        // handled.
        return true;
    }

    public static void enableFocus(final Observable2.Listener listener) {
        applyFocus(listener);
    }

    private static void applyFocus(final Observable2.Listener listener) {
        // Removing the listener stops it from receiving any later true or false publications.
        focusState.removeListener(listener);
    }

    public static void disableFocus() {
        focusState.publish(false);
    }
}
