/*
 * Provider that builds a new object on each create() call, chosen by kind: 0 gives a perspective
 * camera adapter, 1 a screen capture target, and any other value an asset manager provider.
 */
package app.main;

import com.badlogic.gdx.Gdx;

import app.assets3.ModelAssetManager;

import core.GsonFactories.Provider;

import render.PerspectiveCameraAdapter;
import render.ScreenCapture;

/**
 * Wrapper class for instances that do not need specific arguments
 */
public final class ServiceProvider implements Provider {

    public static final ServiceProvider zero = new ServiceProvider(0);
    public static final ServiceProvider one = new ServiceProvider(1);
    public static final ServiceProvider two = new ServiceProvider(2);

    public final int kind;

    public ServiceProvider(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object create() {
        return switch (kind) {
            case 0 -> new PerspectiveCameraAdapter();
            // The GL 3.0 check runs on every call, so Gdx.graphics must already exist. Without GL
            // 3.0, the default render target is used instead of a frame buffer.
            case 1 -> Gdx.graphics.isGL30Available()
                ? new ScreenCapture.FrameBufferTarget()
                : new ScreenCapture.DefaultRenderTarget();
            default -> new ModelAssetManager.AssetManagerProvider();
        };
    }
}
