package app.map;

import app.gesture.DragGesture;
import app.gesture.PinchGesture;
import app.gesture.TapGesture;
import app.polygon.PointerHandler;
import app.polygon.SpringTracker;

public final class MapInputController{
    public final PointerHandler tiles;
    public final SpringTracker camera;
    /**
     * null means idle; listeners claim a mode at BEGIN and clear it at END.
     */
    public InteractionMode mode=null;

    public MapInputController(PointerHandler tiles,
                              SpringTracker camera){
        this.tiles=tiles;
        this.camera=camera;
        // Listeners go onto static event sources, so each new controller adds another set.
        PinchGesture.EVENTS.addListener(new DragGestureListener(this,0));
        PinchGesture.EVENTS.addListener(new ZoomGestureListener(this,0));
        DragGesture.EVENTS.addListener(new DragGestureListener(this,1));
        TapGesture.EVENTS.addListener(new ZoomGestureListener(this,1));
    }

    /**
     * With mode null, a drag's END no longer commits the pending step.
     */
    public final void doResetTransientInteractionState(){
        mode=null;
        PointerHandler tiles=this.tiles;
        tiles.state=null;
        tiles.pointerId=-1;
    }

    public enum InteractionMode{DRAGGING,PANNING,SCALING}
}
