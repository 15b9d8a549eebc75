/*
 * Detects taps and holds. A press records a start point, and a move farther than the click
 * precision cancels it. The tap is published on release, or from run (registered with the UPDATE
 * frame stage) once it has been held for 0.5 s.
 */
package app.gesture;

import app.main.DeviceInfo2;
import callbacks.CallbackList;
import event.Publisher;
import frame.FrameEvents;
import input.InputBindings.MouseEvent;
import app.math.vector.Vector22;
import util.AppUtils;

public final class TapGesture extends GestureHandler implements CallbackList.Callback {

    public static final Publisher<TapState> EVENTS = Publisher.create();

    public static final class TapState implements GestureListener {
        public final Vector22 position = new Vector22(0, 0);
        public boolean moved;
    }
    public final TapState state = new TapState();

    public Vector22 startPoint;
    public long startTime;

    public TapGesture() {
        FrameEvents.FrameStages.UPDATE.register(this);
    }

    @Override
    public void run() {

        if(startPoint != null) {
            if(((System.currentTimeMillis() - startTime) / 1000f) >= 0.5f) {
                finishTap();
            }
        }
    }

    @Override
    public void onPointerDown(MouseEvent pe) {

        // A press while a tap is pending cancels it instead of starting a new one.
        if(startPoint == null) {
            startPoint = new Vector22(pe.position.x, pe.position.y);
            startTime = System.currentTimeMillis();
        } else {
            startPoint = null;
            startTime = 0;
        }
    }

    @Override
    public void onPointerMove(MouseEvent pe) {

        final float precFloat = ((DeviceInfo2)AppUtils.getConfig()).getDensityBucket().clicPrecision;

        // cancel the tap if the pointer moved too far
        if(startPoint != null) {
            if(pe.position.distanceTo(startPoint) > precFloat) {
                startPoint = null;
                startTime = 0;
            }
        }
    }

    @Override
    public void onPointerUp(MouseEvent pe) {

        if(startPoint != null) {
            finishTap();
        }
    }

    /**
     * moved is true when at least 0.5 s has passed: a release at 0.3 s gives false, and a
     * timed-out hold gives true. The same state object is reused for each publish. Clearing
     * startPoint makes the following release do nothing.
     */
    public void finishTap() {
        state.position.setFrom(startPoint);
        state.moved = (((System.currentTimeMillis() - startTime) / 1000f) >= 0.5f);
        startPoint = null;
        EVENTS.publish(state);
    }
}
