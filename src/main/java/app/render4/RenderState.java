package app.render4;

/**
 * The GL state switches of a renderer (GlRenderState holds them): stencil, depth, culling and the
 * colour mask.
 */
public interface RenderState {
    /** Stencil test on, writing the reference where stencil and depth pass. */
    void apply();

    /** Stops depth writes; reset turns them back on. */
    void disableDepthWrites();

    void setSize(int width, int height);

    void setColorMask(boolean red, boolean green, boolean blue, boolean alpha);

    /** Back-face culling. */
    void pop();

    /** Depth test LEQUAL. */
    void push();

    void reset();

    void enableDepth();

    /** Stencil test off. */
    void bindTexture();

    void disableDepth();
}
