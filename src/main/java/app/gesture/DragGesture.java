/*
 * Detects a multi-pointer drag from how spread out the pointers are. Pointers are tracked by id.
 * Once every tracked pointer has reported a move, updateCentroid recomputes how far their mean
 * moved (centroid) and their spread (travel). A drag runs while the spread keeps changing by more
 * than a fifth of the click precision and the mean stays nearly still. It publishes BEGIN once,
 * MOVEMENT on each qualifying update, and END when it stops. Presses and releases both go through
 * endDrag.
 */
package app.gesture;

import app.main.DeviceInfo2;
import event.Publisher;
import input.InputBindings.MouseEvent;
import java.util.HashMap;
import app.math.vector.Vector22;
import util.AppUtils;

@SuppressWarnings("PublicField")
public final class DragGesture extends GestureHandler implements GestureHandler.GestureListener {

    /**
     * Static and shared by all instances. Each publish passes the instance, whose phase tells the
     * stage.
     */
    public static Publisher<DragGesture> EVENTS = Publisher.create();
    
    public final Vector22 centroid;

    public final PointerTrack centroidTrack;

    public float travel;

    /**
     * Holds travel from before the latest update, so travel minus lastCentroid is the change in
     * spread.
     */
    public float lastCentroid;
    
    public boolean dragging;

    public final HashMap<Integer, PointerTrack> pointers;

    public DragGesture() {
        super();

        centroid = new Vector22(0, 0);
        centroidTrack = new PointerTrack();
        pointers = new HashMap<>();
    }

    @Override
    public void onPointerDown(MouseEvent pe) {

        pointers.put(pe.pointerId, new PointerTrack(pe.position));

        endDrag();
    }

    @Override
    public void onPointerMove(MouseEvent pe) {

        final PointerTrack pointerTrack = pointers.get(pe.pointerId);

        if(pointerTrack != null) {

            pointerTrack.position.setFrom(pe.position);
            pointerTrack.moved = true;

            boolean oz = true;

            // Evaluation waits until every tracked pointer has moved since the last evaluation, so
            // one update sees all the pointers' new positions.
            for(final PointerTrack rti : pointers.values())
                oz &= rti.moved;

            if(oz) {

                final float precFloat = ((DeviceInfo2)AppUtils.getConfig()).getDensityBucket().clicPrecision;

                updateCentroid();

                final float travel = this.travel;
                final float prec02 = 0.2f * precFloat;

                // With a click precision of 10, travel must exceed 2 and differ from the previous
                // travel by more than 2, and the centroid must have moved less than 10.
                if(travel > prec02 && Math.abs(travel - lastCentroid) > prec02
                    && centroid.length() < 1 * precFloat) {

                    if(!dragging) {
                        dragging = true;

                        phase = GesturePhase.BEGIN;

                        EVENTS.publish(this);
                    }

                    phase = GesturePhase.MOVEMENT;
                    EVENTS.publish(this);

                } else if(dragging) {

                    dragging = false;

                    phase = GesturePhase.END;
                    EVENTS.publish(this);
                }

                for(PointerTrack rti : pointers.values())
                    rti.moved = false;
            }
        }
    }

    @Override
    public void onPointerUp(MouseEvent pe) {
        pointers.remove(pe.pointerId);

        endDrag();
    }

    public void endDrag() {

        updateCentroid();

        final boolean lDragging = dragging;

        // Setting lastCentroid to the freshly computed travel makes the next move compare against
        // the spread after this press or release.
        lastCentroid = travel;

        if(lDragging) {
            dragging = false;

            phase = GesturePhase.END;
            EVENTS.publish(this);
        }

        final float travel = this.travel;

        // An active drag is restarted with BEGIN when the remaining pointers are still spread
        // wider than one click precision.
        if(travel > ((DeviceInfo2)AppUtils.getConfig()).getDensityBucket().clicPrecision && lDragging) {
            dragging = true;

            phase = GesturePhase.BEGIN;
            EVENTS.publish(this);
        }

        for(PointerTrack rti : pointers.values())
            rti.moved = false;
    }

    public void updateCentroid() {

        lastCentroid = travel;

        // With no pointers the centroid resets, but travel keeps its last value.
        if(pointers.isEmpty()) {
            centroidTrack.position.set(0, 0);
            centroid.set(0, 0);
        } else {
            centroid.setFrom(centroidTrack.position);
            centroidTrack.position.set(0, 0);

            for(PointerTrack rti : pointers.values())
                centroidTrack.position.add(rti.position);

            // centroid ends as the new mean minus the old mean. Travel is the length of the mean
            // absolute x and y deviations: pointers at (0,0) and (10,0) give mean (5,0),
            // deviations 5 and 0, and travel 5. A single pointer gives 0.
            centroidTrack.position.scale(1f / pointers.size());
            centroid.scale(-1);
            centroid.add(centroidTrack.position);

            float sumH = 0f, sumV = 0f;

            for(PointerTrack rti : pointers.values()) {
                sumH += Math.abs(rti.position.x - centroidTrack.position.x);
                sumV += Math.abs(rti.position.y - centroidTrack.position.y);
            }

            final float horizontalTravel = sumH / pointers.size();
            final float verticalTravel = sumV / pointers.size();

            travel = (float)Math.sqrt((verticalTravel * verticalTravel) + (horizontalTravel * horizontalTravel));
        }
    }
}
