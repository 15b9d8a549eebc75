package app.render4;

/**
 * BackgroundPointCloud calls begin, prepare, end, then restore, in that order.
 */
public interface RenderState {
    void begin();

    void end();

    void setSize(int width, int height);

    void setColorMask(boolean red, boolean green, boolean blue, boolean alpha);

    void clear();

    void prepare();

    void reset();

    void enableDepth();

    void restore();

    void disableDepth();
}
