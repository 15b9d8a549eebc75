/*
 * Turns gesture events into camera pans and point taps for a MapInputController: type 0 reads
 * PinchGesture events and pans, and any other type reads TapGesture states and hands the nearby
 * point index to the pointer handler. Panning shares the controller's mode with dragging and
 * zooming, and taps act only while no mode is held.
 */
package app.map;

import app.gesture.PinchGesture;
import app.gesture.TapGesture;
import app.polygon.PointerHandler;
import event.Observable2;
import app.math.vector.Vector22;

public final class ZoomGestureListener implements Observable2.Listener{
    public final int type;
    public final MapInputController controller;

    public ZoomGestureListener(MapInputController controller,int type){
        this.type=type;
        this.controller=controller;
    }

    @Override
    public void onUpdate(Object event) {
        switch(type){
            case 0:{
                // Panning with a single pointer
                PinchGesture gesture=(PinchGesture)event;
                switch(gesture.phase){
                    case BEGIN:
                        // Point dragging sees the same PinchGesture BEGIN; panning claims the mode
                        // only if it is still null, so a drag already started keeps it.
                        if(controller.mode==null){
                            controller.mode=MapInputController.InteractionMode.PANNING;
                        }
                        break;
                    case MOVEMENT:
                        // The camera follows the centroid only with one pointer; more pointers
                        // keep the pan mode without moving.
                        if(gesture.pointerCount()==1&&controller.mode==MapInputController.InteractionMode.PANNING){
                            controller.camera.moveTo(gesture.centroid);
                        }
                        break;
                    case END:
                        if(controller.mode==MapInputController.InteractionMode.PANNING){
                            controller.mode=null;
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            default:{
                TapGesture.TapState state=(TapGesture.TapState)event;
                if(controller.mode==null){
                    Vector22 position=new Vector22(state.position);
                    if(state.moved){
                        PointerHandler tiles=controller.tiles;
                        tiles.spring.toViewport(position);
                        // The position is converted before the lookup; the index may be -1 when no
                        // point is within the touch scale, as the drag listener's check shows.
                        tiles.onRelease(tiles.model.indexNear(position,tiles.target.scale));
                    }else{
                        PointerHandler tiles=controller.tiles;
                        tiles.spring.toViewport(position);
                        tiles.onDrag(tiles.model.indexNear(position,tiles.target.scale),position);
                    }
                }
                return;
            }
        }
    }
}
