/*
 * Turns gesture events into polygon edits and zoom for one MapInputController: type 0 reads
 * PinchGesture events and drags the point nearest the pointer, and any other type reads
 * DragGesture events and zooms the camera. Both paths share the controller's mode, claiming it at
 * BEGIN only when it is null, acting on MOVEMENT only while they hold it and releasing it at END,
 * so one interaction runs at a time. A point drag keeps its start in the handler's state, moves
 * the point on each movement and pushes one finished step to the history at END.
 */
package app.map;

import app.gesture.DragGesture;
import app.gesture.PinchGesture;
import app.polygon.PointerHandler;
import app.polygon2.FixedPointStep;
import app.polygon2.IndexedPointStep;
import app.undo.UndoManager;
import event.Observable2;
import app.math.vector.Vector22;

public final class DragGestureListener implements Observable2.Listener{
    /**
     * Picks the gesture this listener handles; the event is cast to match, so the listener must
     * sit on the matching event source or onUpdate throws ClassCastException.
     */
    public final int type;
    public final MapInputController controller;

    public DragGestureListener(MapInputController controller,int type){
        this.type=type;
        this.controller=controller;
    }

    @Override
    public void onUpdate(Object event) {
        switch(type){
            case 0:{
                // Dragging the polygon point under the pointer
                PinchGesture gesture=(PinchGesture)event;
                switch(gesture.phase){
                    case BEGIN:
                        if(controller.mode==null){
                            PointerHandler tiles=controller.tiles;
                            Vector22 position=new Vector22(gesture.centroidTrack.position);
                            // The position is converted in place into point-list coordinates
                            // before the hit test, which returns -1 when no point lies within the
                            // touch scale, leaving the mode free.
                            tiles.spring.toViewport(position);
                            if((tiles.pointerId=tiles.model.indexNear(position,tiles.target.scale))!=-1){
                                controller.mode=MapInputController.InteractionMode.DRAGGING;
                                PointerHandler handler=controller.tiles;
                                UndoManager history=handler.model;
                                int index=handler.pointerId;
                                Vector22 start=history.pointList.get(index);
                                // The step captures the index and the start coordinates, truncated
                                // to int; END overwrites its position with where the point ended.
                                handler.state=new FixedPointStep(handler.pointerId,(int)start.x,(int)start.y);
                            }
                        }
                        break;
                    case MOVEMENT:
                        // Only single-pointer movement drags, so a second finger freezes the point
                        // without ending the drag.
                        if(gesture.pointerCount()==1&&controller.mode==MapInputController.InteractionMode.DRAGGING){
                            Vector22 position=new Vector22(gesture.centroidTrack.position);
                            PointerHandler tiles=controller.tiles;
                            if(tiles.pointerId!=-1){
                                tiles.spring.toViewport(position);
                                // Each movement goes through the history with the flag false,
                                // while only the FixedPointStep pushed at END uses true.
                                tiles.model.execute(new IndexedPointStep(tiles.pointerId,(int)position.x,(int)position.y),false);
                            }
                        }
                        break;
                    case END:
                        if(controller.mode==MapInputController.InteractionMode.DRAGGING){
                            PointerHandler tiles=controller.tiles;
                            // The dragged point, where MOVEMENT left it: the centroid is zeroed
                            // once the last finger lifts.
                            Vector22 position=tiles.model.pointList.get(tiles.pointerId);
                            FixedPointStep step=tiles.state;
                            step.position.x=(int)position.x;
                            step.position.y=(int)position.y;
                            UndoManager history=tiles.model;
                            // Pushed under the same lock that undo, redo and clearAll in MapStage
                            // take.
                            synchronized(history.lock){
                                history.push(step,true);
                            }
                            tiles.state=null;
                            controller.mode=null;
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            default:{
                // Zooming around the gesture's centre
                DragGesture gesture=(DragGesture)event;
                switch(gesture.phase){
                    case BEGIN:
                        if(controller.mode==null){
                            controller.mode=MapInputController.InteractionMode.SCALING;
                        }
                        break;
                    case MOVEMENT:{
                        if(controller.mode==MapInputController.InteractionMode.SCALING){
                            Vector22 position=gesture.centroidTrack.position;
                            // Applied on every movement while zooming holds the mode; the scale is truncated, so 1.9 becomes 1.
                            controller.camera.zoomAt(position,(int)(gesture.travel-gesture.lastCentroid));
                        }
                        break;
                    }
                    case END:
                        if(controller.mode==MapInputController.InteractionMode.SCALING){
                            // Only the holder of the mode releases it, so a zoom END does not end
                            // a drag in progress.
                            controller.mode=null;
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
        }
    }
}
