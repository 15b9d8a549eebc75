package app.render.pipeline;

import app.render4.Spatial;
import graphics.Color2;
import render.RenderInput;

/**
 * A GL renderer drawing nodes with options of type Option: it clears the target, begins a frame
 * for a camera, and takes the environment the frame is lit with.
 */
public interface OptionRenderer<Option> {

    void clear(Color2 color);

    void beginFrame(Spatial camera);

    void prepare(Spatial camera, RenderInput environment);
}
