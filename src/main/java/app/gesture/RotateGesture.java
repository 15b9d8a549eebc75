/*
 * Reports two-finger rotation. While pointers with ids 0 and 1 are both tracked, updateAngle
 * computes the angle of the line between them. Once every pointer has moved, a change above 0.02
 * radians with the centre moving less than two click precisions publishes BEGIN and then MOVEMENT;
 * otherwise an active rotation ends.
 */
package app.gesture;

import app.main.DeviceInfo2;
import event.Publisher;
import input.InputBindings.MouseEvent;
import java.util.HashMap;
import app.math.vector.Vector22;
import util.AppUtils;

@SuppressWarnings("PublicField")
public final class RotateGesture extends GestureHandler implements GestureHandler.GestureListener {

    public static final Publisher<RotateGesture> EVENTS = Publisher.create();

    public final Vector22 centroid;

    public final PointerTrack centroidTrack;

    /**
     * Angle from the latest updateAngle; angle holds the value from before that call.
     */
    public float baseAngle;
    
    public float angle;

    public boolean rotating;
    
    public final HashMap<Integer, PointerTrack> pointers;

    public RotateGesture() {
        super();

        rotating = false;

        centroid = new Vector22(0, 0);
        centroidTrack = new PointerTrack();
        pointers = new HashMap<>();
    }
    
    @Override
    public void onPointerDown(MouseEvent pe) {

        pointers.put(pe.pointerId, new PointerTrack(pe.position));

        endRotation();
    }

    @Override
    public void onPointerMove(MouseEvent pe) {
        
        final PointerTrack pointerTrack = pointers.get(pe.pointerId);

        if(pointerTrack != null) {
            
            pointerTrack.position.setFrom(pe.position);
            pointerTrack.moved = true;
            
            boolean oz = true;

            for(PointerTrack rti : pointers.values())
                oz &= rti.moved;

            if(oz) {

                final float precFloat = ((DeviceInfo2)AppUtils.getConfig()).getDensityBucket().clicPrecision;

                updateAngle();
                
                float len1 = Math.abs(baseAngle - angle);
                
                // Angles are in radians from Math.atan2, so 0.02 is just over one degree.
                if(len1 > 0.02f && centroid.length() < 2 * precFloat) {

                    if(!rotating) {
                        rotating = true;
                        
                        phase = GesturePhase.BEGIN;
                        
                        EVENTS.publish(this);
                    }

                    phase = GesturePhase.MOVEMENT;
                    
                    EVENTS.publish(this);
                    
                } else if(rotating) {
                    
                    rotating = false;
                    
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

        endRotation();
    }

    public void endRotation() {

        updateAngle();
        // Copying baseAngle into angle leaves no pending difference after a press or release.
        angle = baseAngle;

        if(rotating) {
            rotating = false;

            phase = GesturePhase.END;

            EVENTS.publish(this);
        }

        for(PointerTrack rti : pointers.values())
            rti.moved = false;
    }

    public void updateAngle() {

        angle = baseAngle;

        // An angle needs pointers with the keys 0 and 1. Any further pointers still count toward
        // the centroid.
        if(!pointers.isEmpty() && pointers.get(0) != null && pointers.get(1) != null) {

            centroid.setFrom(centroidTrack.position);
            centroidTrack.position.set(0, 0);

            for(PointerTrack rti : pointers.values())
                centroidTrack.position.add(rti.position);

            centroidTrack.position.scale(1f / pointers.size());
            centroid.scale(-1);
            centroid.add(centroidTrack.position);

            final PointerTrack pos1 = pointers.get(0);
            final PointerTrack pos2 = pointers.get(1);

            // The y difference is first minus second while the x difference is second minus first,
            // which flips the y axis. pos1 at (0,0) and pos2 at (10,-10) give atan2(10,10), about
            // 0.785.
            baseAngle = (float) Math.atan2(pos1.position.y - pos2.position.y, pos2.position.x - pos1.position.x);
        } else {
            // Without both pointers, baseAngle keeps its old value, so angle equals it and no
            // change is seen.
            centroidTrack.position.set(0, 0);
            centroid.set(0, 0);
        }
    }
}
