/*
 * Base for a disposable overlay shape whose size and colours subclasses supply; the constructor
 * reads them once, scaling the base size by screen density, e.g. a base width of 24 at density 2
 * gives 48.
 */
package app.map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Disposable;

public abstract class Overlay implements Disposable{
    public final float width,height;
    public final Color lineColor,fillColor,accentColor;
    public ShapeRenderer renderer;

    public Overlay(){
        // These abstract getters run inside the constructor, before subclass fields are
        // initialised.
        width=getBaseWidth()*Gdx.graphics.getDensity();
        height=getBaseHeight()*Gdx.graphics.getDensity();
        lineColor=getLineColor();
        fillColor=getFillColor();
        accentColor=getAccentColor();
    }

    public abstract Color getAccentColor();

    public abstract Color getLineColor();

    public abstract Color getFillColor();

    public final void dispose(){
        if(renderer!=null){
            renderer.dispose();
        }
    }

    public abstract float getBaseHeight();

    public abstract float getBaseWidth();

    /**
     * Returns how the overlay's shape is drawn.
     */
    public abstract OverlayStyle getStyle();

    public enum OverlayStyle{FILLED_SHAPE,LINES}


}
