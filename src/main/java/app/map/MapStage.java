/*
 * Scene2d stage for one image with a polygon editing layer. It owns the undo history, the view
 * scale and the camera spring tracker, and holds the image, texture, overlay actor and input
 * controller that MapScreen installs. It listens to its own history and forwards apply and
 * setPoints to an outer listener when one is set. undo and redo move steps between the two stacks
 * under the history lock after dropping gesture state, and on desktop, keys and scrolling pan,
 * zoom, undo, redo, reset or clear.
 */
package app.map;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.List;

import app.gdx.texture.PixmapTextureData;
import app.main.DeviceInfo2;
import app.polygon.PolygonActor;
import app.polygon.ScaleCalculator;
import app.polygon.SpringTracker;
import app.polygon2.PolygonStep;
import app.polygon2.SnapshotStep;
import app.undo.HistoryListener;
import app.undo.UndoManager;
import app.math.vector.Vector22;
import render.OrthographicCameraAdapter;
import util.AppUtils;

public final class MapStage extends Stage implements HistoryListener{
    public final MapComponentFactory factory;
    public final UndoManager history=new UndoManager();
    public final ScaleCalculator viewState=new ScaleCalculator();
    public MapInputController interactionController;
    public PolygonActor overlay;
    public Image image;
    public Texture texture;
    public HistoryListener listener;
    /**
     * Last actions passed to apply, kept so MapScreen can pass them on once it becomes the
     * listener.
     */
    public HistoryListener.Action[]styles;
    public final SpringTracker cameraController;

    public MapStage(Viewport viewport,MapComponentFactory factory){
        super(viewport);
        this.factory=factory;
        history.listener=this;
        // With no listener yet, any apply reached from notifyState below only stores the styles.
        listener=null;
        history.notifyState();
        // The tracker drives this stage's own orthographic camera and reads the shared
        // ScaleCalculator.
        cameraController=new SpringTracker(new OrthographicCameraAdapter((OrthographicCamera)getCamera()),
                viewState);
    }

    public final void clearAll(){
        UndoManager history=this.history;
        synchronized(history.lock){
            // An empty history gets no step; otherwise the clear is executed as a SnapshotStep
            // with the flag true.
            if(history.hasPoints()){
                history.execute(new SnapshotStep(),true);
            }
        }
    }

    public final void undo(){
        // Checked once without the lock to skip the reset when nothing can be undone, and again
        // inside the lock in case the stacks changed meanwhile.
        if(interactionController!=null&&history.canUndo()){
            interactionController.doResetTransientInteractionState();
            synchronized(history.lock){
                if(history.canUndo()){
                    // The first element of each stack is its top: the step leaves undoStack, is
                    // reverted on the point list and goes to the front of redoStack.
                    PolygonStep step=history.undoStack.removeFirst();
                    step.undo(history.pointList);
                    history.redoStack.addFirst(step);
                    history.notifyState();
                }
            }
        }
    }

    @Override
    public void setPoints(List<Vector22> points){
        if(listener!=null)
            listener.setPoints(points);
    }

    @Override
    public void apply(HistoryListener.Action... values){
        this.styles=values;
        if(listener!=null){
            this.listener.apply(values);
        }
    }

    @Override
    public final void dispose(){
        super.dispose();
        // The shape renderer is disposed and the controller's listeners leave the static gesture
        // sources, so gestures stop reaching this stage.
        if(overlay!=null){
            Overlay shape=overlay.overlay;
            if(shape!=null){
                shape.dispose();
            }
            overlay=null;
        }
        if(interactionController!=null){
            interactionController.doResetTransientInteractionState();
            interactionController.dispose();
            interactionController=null;
        }
        clearImage();
    }

    public final void clearImage(){
        if(image!=null){
            image.remove();
            image=null;
        }
        if(texture!=null){
            // The texture's upload consumed and disposed its file's pixmap already.
            texture.dispose();
            texture=null;
        }
    }

    public final void redo(){
        if(interactionController!=null&&history.canRedo()){
            interactionController.doResetTransientInteractionState();
            synchronized(history.lock){
                if(history.canRedo()){
                    PolygonStep step=history.redoStack.removeFirst();
                    step.apply(history.pointList);
                    history.undoStack.addFirst(step);
                    // Redo caps undoStack at 40 by dropping the oldest step from its end; e.g. a
                    // 41st step removes the last one.
                    if(history.undoStack.size()>40){
                        history.undoStack.removeLast();
                    }
                    history.notifyState();
                }
            }
        }
    }

    public final void layoutImage(){
        float width=getWidth();
        float height=getHeight();
        // Nothing is laid out until an image exists.
        if(image!=null){
            OrthographicCamera camera=(OrthographicCamera)getCamera();
            Vector22 viewSize=viewState.currentSize;
            viewSize.x=width;
            viewSize.y=height;
            // Touch radius converted from screen to image pixels
            float touchSize=((DeviceInfo2)AppUtils.getDeviceInfo()).getTouchSize().value*30.0F;
            // Same formula as in loadTexture with the new view size; e.g. zoom 2, touch value 1,
            // an image 1000 wide and a view 500 wide give 2×30×1000/500 = 120.
            viewState.scale=(int)(camera.zoom*touchSize*viewState.referenceSize.x/viewState.currentSize.x);
            // The camera target becomes the view's centre before reset runs.
            Vector22 center=cameraController.target;
            center.x=width/2.0F;
            center.y=height/2.0F;
            cameraController.reset();
            image.setBounds(0,0,
                    width,height);
            if(overlay!=null){
                // Laying the image out first makes the image getters give the Scaling.fit area, so
                // the overlay covers exactly the drawn image and not the empty margins.
                image.layout();
                overlay.setBounds(image.getImageX(),image.getImageY(),
                        image.getImageWidth(),image.getImageHeight());
            }
        }
    }

    @Override
    public boolean keyUp(int keyCode){
        // Shortcuts act only on desktop; key codes are compared as plain numbers.
        if(Gdx.app.getType()==Application.ApplicationType.Desktop){
            float zoom;
            switch(keyCode){
                case 19:
                    if(cameraController!=null){
                        zoom=cameraController.camera.getZoom();
                        // Each step is 16 scaled by the current zoom, so a press moves the same
                        // distance on screen at any zoom; clampPosition then keeps the camera in
                        // range.
                        cameraController.camera.translate(0.0F*zoom,-16.0F*zoom);
                        cameraController.clampPosition();
                    }
                    break;
                case 20:
                    if(cameraController!=null){
                        zoom=cameraController.camera.getZoom();
                        cameraController.camera.translate(0.0F*zoom,16.0F*zoom);
                        cameraController.clampPosition();
                    }
                    break;
                case 21:
                    if(cameraController!=null){
                        zoom=cameraController.camera.getZoom();
                        cameraController.camera.translate(16.0F*zoom,0.0F*zoom);
                        cameraController.clampPosition();
                    }
                    break;
                case 22:
                    if(cameraController!=null){
                        zoom=cameraController.camera.getZoom();
                        cameraController.camera.translate(-16.0F*zoom,0.0F*zoom);
                        cameraController.clampPosition();
                    }
                    break;
                case 46:
                    undo();
                    break;
                case 49:
                    redo();
                    break;
                case 62:
                    if(cameraController!=null){
                        cameraController.reset();
                    }
                    break;
                case 66:
                    if(overlay!=null){
                        // Renders the overlay to a pixmap, writes it as testPixmap.png and
                        // disposes the data.
                        PixmapTextureData texture=(PixmapTextureData)overlay.renderPixmap(false);
                        PixmapIO.writePNG(new FileHandle("testPixmap.png"),texture.pixmap);
                        texture.dispose();
                    }
                    break;
                case 112:
                    clearAll();
            }
        }
        // Keys are still passed to the base stage after any shortcut runs.
        return super.keyUp(keyCode);
    }

    @Override
    public boolean scrolled(float amountX,float amount){
        if(Gdx.app.getType()==Application.ApplicationType.Desktop&&cameraController!=null){
            Vector22 vector2=new Vector22((float)Gdx.input.getX(),(float)Gdx.input.getY());
            // The wheel zooms around the mouse; the amount is scaled by 50 and truncated, so 0.5
            // gives 25 and anything under 0.02 in size gives 0.
            cameraController.zoomAt(vector2,(int)(amount*50));
        }
        return super.scrolled(amountX,amount);
    }
}
