package app.render4;

/**
 * The GL state switches of a renderer (GlRenderState holds them): stencil, depth, culling and the
 * colour mask.
 */
public interface RenderState {
    /** Stencil test on, writing the reference where stencil and depth pass. */
    void apply();

    /** Stops depth writes; reset turns them back on. */
    void disableDepthWrite();

    void setSize(int width, int height);

    void setColorMask(boolean red, boolean green, boolean blue, boolean alpha);

    /** Back-face culling. */
    void enableCulling();

    /** Depth test LEQUAL. */
    void enableDepthTest();

    void reset();

    void disableDepthTest();

    /** Stencil test off. */
    void disableStencilTest();

    void disableCulling();
}
