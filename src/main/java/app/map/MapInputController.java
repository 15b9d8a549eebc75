/*
 * Routes gesture events to one image's polygon editing and camera: it creates four listeners,
 * registers them on static gesture sources when built, and holds the mode through which they
 * exclude each other, null meaning idle.
 */
package app.map;

import app.gesture.DragGesture;
import app.gesture.PinchGesture;
import app.gesture.TapGesture;
import app.polygon.PointerHandler;
import app.polygon.SpringTracker;

public final class MapInputController{
    public final PointerHandler tiles;
    public final SpringTracker camera;
    public InteractionMode mode=null;
    public final DragGestureListener pointDrag=new DragGestureListener(this,0);
    /**
     * ZoomGestureListener type 0 pans on pinch events and type 1 handles taps; DragGestureListener
     * type 0 drags points and type 1 zooms.
     */
    public final ZoomGestureListener pan=new ZoomGestureListener(this,0);
    public final DragGestureListener zoom=new DragGestureListener(this,1);
    public final ZoomGestureListener tap=new ZoomGestureListener(this,1);

    public MapInputController(PointerHandler tiles,
                              SpringTracker camera){
        this.tiles=tiles;
        this.camera=camera;
        // Listeners go onto static event sources, so each new controller adds another set, which
        // dispose takes off again.
        PinchGesture.EVENTS.addListener(pointDrag);
        PinchGesture.EVENTS.addListener(pan);
        DragGesture.EVENTS.addListener(zoom);
        TapGesture.EVENTS.addListener(tap);
    }

    /** The stage drops this controller: its listeners leave the static event sources. */
    public final void dispose(){
        PinchGesture.EVENTS.removeListener(pointDrag);
        PinchGesture.EVENTS.removeListener(pan);
        DragGesture.EVENTS.removeListener(zoom);
        TapGesture.EVENTS.removeListener(tap);
    }

    /**
     * MapStage calls this before undo, redo and disposal, so a half-finished drag keeps no stale
     * point index or step once the point list changes.
     */
    public final void doResetTransientInteractionState(){
        mode=null;
        PointerHandler tiles=this.tiles;
        tiles.state=null;
        tiles.pointerId=-1;
    }

    public enum InteractionMode{DRAGGING,PANNING,SCALING}
}
