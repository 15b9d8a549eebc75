package core;

import timing.FrameTimer;

/**
 * Device information needed for rendering: screen size, orientation, platform and density.
 */
public interface Config2 extends FrameTimer {

    enum Orientation {
        Portrait,
        Landscape
    }

    enum Platform {
        ANDROID,
        WEB,
        IOS
    }

    /**
     * Screen density buckets. value is the density factor; clicPrecision is how far, in pixels,
     * a pointer may move and still count as a click (8 dp).
     */
    enum DensityLevel {
        DENSITY_0_75(0.75f),
        DENSITY_1(1f),
        DENSITY_1_5(1.5f),
        DENSITY_2(2f),
        DENSITY_3(3f),
        DENSITY_4(4f),
        /** A density no bucket matches; read as the baseline density. */
        DENSITY_ERROR(1f);

        public final float value;
        public final float clicPrecision;

        DensityLevel(final float value) {
            this.value = value;
            this.clicPrecision = 8f * value;
        }
    }

    Orientation getOrientation();

    float getScreenWidth();

    float getScreenHeight();

    void setViewport(int width, int height);

    Platform getPlatform();

    DensityLevel getDensityBucket();

    int getRotation();

    boolean isIosPortrait();

    default DensityLevel getDensity() {
        return getDensityBucket();
    }

    /** Touch targets scale with the density bucket. */
    default DensityLevel getTouchSize() {
        return getDensityBucket();
    }

    default float getWidth() {
        return getScreenWidth();
    }

    default float getHeight() {
        return getScreenHeight();
    }
}
