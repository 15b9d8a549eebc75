package com.talrerel.quadenix.core.model.objects.runtime;

import java.io.Serializable;

/** What the user changed on one part instance of a configuration: its shades turned, or made opaque. */
public class InstanceState implements Serializable {
    private boolean isRotated;
    private boolean isOpaque;

    public boolean isRotated() { return isRotated; }

    public void setRotated(final boolean rotated) { isRotated = rotated; }

    public boolean isOpaque() { return isOpaque; }

    public void setOpaque(final boolean opaque) { isOpaque = opaque; }

    public void copyIn(final InstanceState other) {
        isRotated = other.isRotated;
        isOpaque = other.isOpaque;
    }
}
