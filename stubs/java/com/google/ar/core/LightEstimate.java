// Stand-in for ARCore (com.google.ar.core): the light of the camera image.
package com.google.ar.core;

public class LightEstimate {
    public enum State {
        NOT_VALID,
        VALID
    }

    private final State state;
    private final float pixelIntensity;

    LightEstimate(State state, float pixelIntensity) {
        this.state = state;
        this.pixelIntensity = pixelIntensity;
    }

    public State getState() {
        return state;
    }

    public float getPixelIntensity() {
        return pixelIntensity;
    }
}
