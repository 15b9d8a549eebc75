/*
 * Base screen hosting a MapStage to edit a polygon over an image. It builds the stage with itself
 * as factory and listener, fills the history from text, and on loadTexture swaps in a new image,
 * overlay actor and input controller. Each tick acts, then draws the stage with the subclass's
 * drawContent on top, while resize and reset lay the image out again; apply and setPoints are
 * empty hooks for subclasses.
 */
package app.map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.util.List;

import app.main.DeviceInfo2;
import app.polygon.PointerHandler;
import app.polygon.ScaleCalculator;
import app.undo.HistoryListener;
import app.undo.UndoManager;
import app.math.vector.Vector22;
import util.AppUtils;

public abstract class MapScreen implements MapComponentFactory,HistoryListener{
    public final MapStage stage;

    public MapScreen(){
        stage=new MapStage(new ScreenViewport(),this);
        stage.listener=this;
        // If the stage stored styles while it had no listener, they are passed on now that this
        // screen listens.
        if(stage.styles!=null){
            stage.apply(stage.styles);
        }
    }

    public final void redo(){
        stage.redo();
    }

    public final void loadContent(String content){
        // Null or empty text leaves the points unchanged; otherwise the parsed points replace the
        // whole list before listeners are notified.
        if(content!=null&&!content.isEmpty()){
            UndoManager history=stage.history;
            history.pointList.replaceAll(UndoManager.parse(content));
            history.notifyState();
        }
    }

    public final void act(){
        stage.act(Gdx.graphics.getDeltaTime());
    }

    public final void draw(){
        stage.draw();
        drawContent();
    }

    public final void resize(int width,int height){
        MapStage stage=this.stage;
        stage.getViewport().update(width,height,true);
        stage.layoutImage();
    }

    public abstract void drawContent();

    /** A frame of the module showing this screen: the stage acts, then draws. */
    public final void tick(){
        act();
        draw();
    }

    /** The module's view took a new size. */
    public final void handleInput(int width,int height){
        resize(width,height);
    }

    /** Back on screen: the camera returns to the image and the image is laid out again. */
    public final void reset(){
        stage.cameraController.reset();
        stage.layoutImage();
    }

    /** The module ends: the stage and its image are released. */
    public final void stop(){
        disposeStage();
    }
    public void disposeStage(){
        stage.dispose();
    }

    public final void loadTexture(String texturePath){
        MapStage stage=this.stage;
        // The new texture is created first, so an unreadable file throws before the current image
        // is touched.
        Texture texture=new Texture(new FileHandle(texturePath));
        if(stage.overlay!=null){
            stage.cameraController.reset();
            stage.overlay.remove();
            Overlay shape=stage.overlay.overlay;
            if(shape!=null){
                shape.dispose();
            }
            stage.overlay=null;
        }
        stage.clearImage();
        stage.texture=texture;
        (stage.image=new Image()).setScaling(Scaling.fit);
        stage.image.setDrawable(new TextureRegionDrawable(new TextureRegion(stage.texture)));
        // The factory is this screen, so the subclass builds the handler and the actor around the
        // stage's shared history and scale.
        PointerHandler tiles=stage.factory.createHandler(stage.history,stage.viewState,stage.cameraController);
        stage.overlay=stage.factory.createActor(stage.history,stage.viewState);
        stage.interactionController=new MapInputController(tiles,stage.cameraController);
        ScaleCalculator viewState=stage.viewState;
        int width=stage.texture.getWidth();
        int height=stage.texture.getHeight();
        OrthographicCamera camera=(OrthographicCamera)stage.getCamera();
        Vector22 imageSize=viewState.referenceSize;
        imageSize.x=width;
        imageSize.y=height;
        // Touch radius converted from screen to image pixels
        float touchSize=((DeviceInfo2)AppUtils.getDeviceInfo()).getTouchSize().value*30.0F;
        // The scale is zoom times the touch value times 30 times image width over view width,
        // truncated; e.g. zoom 1, touch value 1 and an image 2000 wide in a 1000-wide view give
        // 60.
        viewState.scale=(int)(camera.zoom*touchSize*viewState.referenceSize.x/viewState.currentSize.x);
        stage.addActor(stage.image);
        stage.addActor(stage.overlay);
        // layoutImage recomputes the scale with the current view size and fits the overlay to the
        // drawn image.
        stage.layoutImage();
    }

    @Override
    public void apply(HistoryListener.Action... actions){
    }

    @Override
    public void setPoints(List<Vector22> points){
    }
}
