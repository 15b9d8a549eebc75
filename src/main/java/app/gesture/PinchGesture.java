/*
 * Tracks pointers by id and reports motion of their common centre. Once every pointer has made a
 * significant move, updateCentroid measures how far the mean position shifted. A shift above a
 * fifth of the click precision publishes BEGIN and then MOVEMENT, while a smaller one ends an
 * active pinch. Presses and releases rebuild state through resetPinch.
 */
package app.gesture;

import app.main.DeviceInfo2;
import core.Config2;
import event.Publisher;
import input.InputBindings.MouseButton;
import input.InputBindings.MouseEvent;
import java.util.HashMap;
import app.math.vector.Vector22;
import util.AppUtils;

public final class PinchGesture extends GestureHandler implements GestureHandler.GestureListener {
    
    public static final Publisher<PinchGesture> EVENTS = Publisher.create();
    
    public final PointerTrack centroidTrack = new PointerTrack();

    public final Vector22 centroid = new Vector22(0, 0);
    
    public final HashMap<Integer, PointerTrack> pointers = new HashMap<>();
    
    /**
     * Button of the most recent press; cleared only when a release comes from that same button.
     */
    public MouseButton primaryPointer;

    public boolean pinching;
    
    @Override
    public void onPointerDown(MouseEvent pe) {

        pointers.put(pe.pointerId, new PointerTrack(pe.position));
        
        primaryPointer = pe.button;

        resetPinch();
    }

    @Override
    public void onPointerMove(MouseEvent pe) {

        final PointerTrack data = pointers.get(pe.pointerId);
        final Config2 config = AppUtils.getConfig();
        
        if(data != null) {
            final Vector22 dataPosition = data.position;
            final float dx = dataPosition.x - pe.position.x;
            final float dy = dataPosition.y - pe.position.y;
            // Moves with a squared length of 2 or less are ignored and leave the stored position
            // as it is. Small steps therefore add up until the pointer is more than about 1.41
            // units from it.
            if(dy * dy + dx * dx > 2) {

                final DeviceInfo2 deviceInfo = (DeviceInfo2)config;
                // Stored positions are clamped to the screen rectangle, so a pointer dragged off
                // screen counts as sitting on the edge.
                dataPosition.x = Math.min(Math.max(0f, pe.position.x), deviceInfo.getScreenWidth());
                dataPosition.y = Math.min(Math.max(0f, pe.position.y), deviceInfo.getScreenHeight());

                data.moved = true;

                boolean moved = true;

                for(PointerTrack rti : pointers.values())
                    moved &= rti.moved;

                if(moved) {

                    updateCentroid();
                    
                    @SuppressWarnings("NumericCastThatLosesPrecision")
                    final float precFloat = ((DeviceInfo2)AppUtils.getConfig()).getDensityBucket().clicPrecision;

                    if(centroid.length() > 0.2f * precFloat) {

                        if(!pinching) {
                            pinching = true;

                            phase = GesturePhase.BEGIN;

                            EVENTS.publish(this);
                        }

                        phase = GesturePhase.MOVEMENT;

                        EVENTS.publish(this);

                    } else if(pinching) {

                        pinching = false;

                        phase = GesturePhase.END;

                        EVENTS.publish(this);
                    }

                    for(PointerTrack rti : pointers.values())
                        rti.moved = false;
                }
            }
        }
    }

    @Override
    public void onPointerUp(MouseEvent pe) {

        pointers.remove(pe.pointerId);
        
        if(primaryPointer == pe.button)
            primaryPointer = null;

        resetPinch();
    }

    public void resetPinch() {

        updateCentroid();

        final boolean oldPinch = pinching;

        pinching = false;

        // END is published on every call, even when no pinch was active. An active pinch is
        // restarted with BEGIN if pointers remain.
        phase = GesturePhase.END;

        EVENTS.publish(this);

        if(oldPinch && !pointers.isEmpty()) {

            pinching = true;

            phase = GesturePhase.BEGIN;

            EVENTS.publish(this);
        }

        for(PointerTrack rti : pointers.values())
            rti.moved = false;
    }
    
    public void updateCentroid() {

        if(pointers.isEmpty()) {
            centroid.set(0, 0);
            centroidTrack.position.set(0, 0);
        } else {
            // centroid ends as the new mean minus the old mean. An old mean of (5,5) with pointers
            // at (10,0) and (0,20) gives a new mean of (5,10) and a centroid of (0,5). With no
            // pointers both reset to zero.
            centroid.setFrom(centroidTrack.position);
            centroidTrack.position.set(0, 0);
        
            for(PointerTrack rti : pointers.values())
                centroidTrack.position.add(rti.position);
        
            centroidTrack.position.scale(1f / pointers.size());
            centroid.scale(-1);
            centroid.add(centroidTrack.position);
        }
    }

    public int pointerCount() {
        return pointers.size();
    }
}
