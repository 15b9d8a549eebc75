/*
 * Adapts libGDX's global Gdx input, graphics, app and GL objects to the Config2 queries the app
 * makes about the device. Each method reads the live Gdx state when it is called, except the
 * density bucket, which is computed once and kept in cachedDensity.
 */
package app.main;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import core.Config2;

/**
 * Container for all device information needed by the app for rendering
 */
public final class DeviceInfo2 implements Config2 {

    /**
     * Null until getDensityBucket first runs. Once set, it is never recomputed, so a later density
     * change is not seen unless this field is reset to null.
     */
    public DensityLevel cachedDensity;

    @Override
    public final Orientation getOrientation() {
        // Only a native Portrait orientation maps to Portrait; every other value reports
        // Landscape.
        return switch (Gdx.input.getNativeOrientation()) {
            case Portrait -> Orientation.Portrait;
            default -> Orientation.Landscape;
        };
    }

    @Override
    public final float getDeltaTime() {
        return Gdx.graphics.getDeltaTime();
    }

    @Override
    public final float getScreenWidth() {
        // Clamped to at least 1, so a reported size of 0 becomes 1 and callers never get a zero
        // width.
        return Math.max(Gdx.graphics.getWidth(), 1);
    }

    @Override
    public final float getScreenHeight() {
        return Math.max(Gdx.graphics.getHeight(), 1);
    }

    @Override
    public final void setViewport(final int width, final int height) {
        Gdx.gl.glViewport(0, 0, width, height);
    }

    @Override
    public final Platform getPlatform() {
        return switch (Gdx.app.getType()) {
            case Android -> Platform.ANDROID;
            case WebGL -> Platform.WEB;
            case iOS -> Platform.IOS;
            // Desktop and every other application type return null, so callers must handle a
            // missing platform.
            default -> null;
        };
    }

    @Override
    public final DensityLevel getDensityBucket() {
        if (cachedDensity == null) {
            // Buckets include their upper bound: 1.25 falls into DENSITY_1_5, exactly 2 into
            // DENSITY_2, 2.5 into DENSITY_3, and anything above 3 into DENSITY_4.
            final float density = Gdx.graphics.getDensity();
            if (density <= 0.75f) {
                cachedDensity = DensityLevel.DENSITY_0_75;
            } else if (density <= 1f) {
                cachedDensity = DensityLevel.DENSITY_1;
            } else if (density <= 1.5f) {
                cachedDensity = DensityLevel.DENSITY_1_5;
            } else if (density <= 2f) {
                cachedDensity = DensityLevel.DENSITY_2;
            } else if (density <= 3f) {
                cachedDensity = DensityLevel.DENSITY_3;
            } else {
                cachedDensity = DensityLevel.DENSITY_4;
            }
        }
        return cachedDensity;
    }

    @Override
    public final int getRotation() {
        return Gdx.input.getRotation();
    }

    @Override
    public final boolean isIosPortrait() {
        // Returns false until both Gdx.app and Gdx.graphics are set. A square screen also counts
        // as not portrait.
        if (Gdx.app == null || Gdx.graphics == null) {
            return false;
        }
        return (Gdx.app.getType() == Application.ApplicationType.iOS &&
            Gdx.graphics.getWidth() < Gdx.graphics.getHeight());
    }
}
