/*
 * Provider that builds a new object on each create() call, chosen by kind: 0 gives an
 * AbsoluteModelAssetManager and any other value an OrthographicCameraAdapter. The static zero and
 * one instances cover both cases.
 */
package app.main;

import app.assets3.ModelAssetManager;

import core.GsonFactories.Provider;

import render.OrthographicCameraAdapter;

/**
 * Wrapper class for instances that do not need specific arguments
 */
public final class ObjectProvider implements Provider {
    public static final ObjectProvider zero = new ObjectProvider(0);
    public static final ObjectProvider one = new ObjectProvider(1);

    public final int kind;

    public ObjectProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object create() {
        return switch (kind) {
            case 0 -> new ModelAssetManager.AbsoluteModelAssetManager();
            default -> new OrthographicCameraAdapter();
        };
    }
}
