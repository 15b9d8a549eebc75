package app.geometry;

/**
 * Screen rectangle: corner (x, y), width and height. Left, top, right and bottom are the same
 * rectangle seen by its edges; setting right or bottom keeps left or top and changes the size.
 */
public final class Rect2 {
    public float x, y, width, height;

    public Rect2() {
    }

    public Rect2(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    public Rect2 set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        return this;
    }

    public Rect2 set(Rect2 other) {
        return set(other.x, other.y, other.width, other.height);
    }

    public float getLeft() {
        return x;
    }

    public void setLeft(float left) {
        x = left;
    }

    public float getTop() {
        return y;
    }

    public void setTop(float top) {
        y = top;
    }

    public float getRight() {
        return x + width;
    }

    public void setRight(float right) {
        width = right - x;
    }

    public float getBottom() {
        return y + height;
    }

    public void setBottom(float bottom) {
        height = bottom - y;
    }

    @Override
    public String toString() {
        return "[" + x + "," + y + "," + width + "," + height + "]";
    }
}
